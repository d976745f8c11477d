/*
 * Creates the full-screen single-choice question page. newInstance serializes the select part of
 * the entry at index as JSON under teachItem and sets the entry id, lesson info, listener, index
 * and list size on the fragment. The overrides give it the full-screen layout with no title.
 */
package com.lordevex.edu.ui.study.learnlesson.fullscreen;

import android.os.Bundle;

import com.google.gson.Gson;
import com.zalvarel.lordevex.R;
import com.lordevex.edu.net.bean.InteractsSelect;
import com.lordevex.edu.net.bean.LessonInteractDetailMediaInteracts;
import com.lordevex.edu.net.request.PublishProgressBase;
import com.lordevex.edu.ui.study.learnlesson.SingleChoiceQuestFragment;

import java.util.List;

public class SingleChoiceQuestFullScreenFragment extends SingleChoiceQuestFragment {

    public static SingleChoiceQuestFullScreenFragment newInstance(PublishProgressBase.LessonInfo lessonInfo, List<LessonInteractDetailMediaInteracts> items, int index, SingleChoiceQuestFragment.QuestionCallback listener) {
        Bundle args = new Bundle();
        InteractsSelect teachInfo = items.get(index).select;

        args.putString("teachItem", new Gson().toJson(teachInfo));
        SingleChoiceQuestFullScreenFragment fragment = new SingleChoiceQuestFullScreenFragment();
        fragment.interactId = items.get(index).getId();
        fragment.lessonInfo = lessonInfo;
        // Unlike the read-follow pages, the listener goes into nextListener, and the index and
        // size go into questionIndex and questionCount.
        fragment.nextListener = listener;
        fragment.questionIndex = index;
        fragment.questionCount = items.size();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_single_choice_quest_full_screen;
    }

    public boolean isTitleVisible() {
        return false;
    }
}
