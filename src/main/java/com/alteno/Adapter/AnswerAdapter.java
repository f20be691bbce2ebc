/*
 * Supplies RecyclerView rows from a list of AnswerModel entries. onCreateViewHolder inflates an
 * answer_row layout and caches its four views in MyViewHolder, and onBindViewHolder fills them
 * from the entry at the bound position. The row count always equals the size of the list given to
 * the constructor.
 */
package com.alteno.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.alteno.Model.AnswerModel;
import com.alteno.R;
import com.alteno.util.SavePref;

import java.util.ArrayList;

public class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.MyViewHolder> {

    private ArrayList<AnswerModel> answerList;
    private Context context;
    SavePref savePref;


    /**
     * Looks up the two images and two text views once per inflated row, so rebinding a recycled
     * row does not repeat findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder  {
    public TextView category_name, answers;
    public ImageView home_image,question_type_image;

    public MyViewHolder(View view) {
        super(view);
        home_image= view.findViewById(R.id.home_image);
        question_type_image= view.findViewById(R.id.question_type_image);
        answers= view.findViewById(R.id.answers);
        category_name= view.findViewById(R.id.category_name);

    }
}


    public AnswerAdapter(Context context, ArrayList<AnswerModel> answerList) {
        // The caller's list is stored by reference, not copied, so later changes to it are what
        // getItemCount and onBindViewHolder see.
        this.answerList = answerList;
        this.context = context;
        savePref= new SavePref(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.answer_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AnswerModel answerModel = answerList.get(position);
        Glide.with(context)
                .load(answerModel.getHome_image())
                .placeholder(R.drawable.flowers)
                .override(170,170)
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .into(holder.home_image);
        holder.question_type_image.setImageResource(answerModel.getQuestion_type_image());
        holder.answers.setText(answerModel.getAnswers());
        holder.category_name.setText(answerModel.getCategory_name());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    @Override
    public int getItemCount() {
        return answerList.size();
    }
}
