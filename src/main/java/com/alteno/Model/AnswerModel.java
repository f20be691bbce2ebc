package com.alteno.Model;

/**
 * One row of an answer list: picture URL, drawable id of the post type, answer text and category.
 */
public class AnswerModel {

    private String home_image;
    private int question_type_image;
    private String answers;
    private String category_name;

    public AnswerModel(String home_image, int question_type_image, String answers, String category_name) {
        this.home_image = home_image;
        this.question_type_image = question_type_image;
        this.answers = answers;
        this.category_name = category_name;
    }

    public String getHome_image() {
        return home_image;
    }

    public int getQuestion_type_image() {
        return question_type_image;
    }

    public String getAnswers() {
        return answers;
    }

    public String getCategory_name() {
        return category_name;
    }
}
