/*
 * Creates the full-screen read-follow page. newInstance takes the entry at index from the
 * interaction list and stores its follow part as JSON under teachItem. It copies the entry id,
 * lesson info, callback, index and list size onto the new fragment, which uses the full-screen
 * layout and reports no visible title.
 */
package com.lordevex.edu.ui.study.learnlesson.fullscreen;

import android.os.Bundle;

import com.google.gson.Gson;
import com.zalvarel.lordevex.R;
import com.lordevex.edu.net.bean.InteractsFollow;
import com.lordevex.edu.net.bean.LessonInteractDetailMediaInteracts;
import com.lordevex.edu.net.request.PublishProgressBase;
import com.lordevex.edu.ui.study.learnlesson.ReadFollowsFragment;
import com.lordevex.edu.ui.study.learnlesson.SingleChoiceQuestFragment;

import java.util.List;

public class ReadFollowsFullScreenFragment extends ReadFollowsFragment {

    public static ReadFollowsFullScreenFragment newInstance(PublishProgressBase.LessonInfo lessonInfo, List<LessonInteractDetailMediaInteracts> items, int index, SingleChoiceQuestFragment.QuestionCallback listener) {
        Bundle args = new Bundle();
        InteractsFollow teachInfo = items.get(index).follow;

        // A null follow part still serializes, since Gson writes it as the JSON literal null.
        args.putString("teachItem", new Gson().toJson(teachInfo));
        ReadFollowsFullScreenFragment fragment = new ReadFollowsFullScreenFragment();
        // itemId is the item's id. It and the fields below are set on the instance, not in the
        // Bundle.
        fragment.itemId = items.get(index).getId();
        fragment.lessonInfo = lessonInfo;
        fragment.callback = listener;
        fragment.position = index;
        fragment.itemCount = items.size();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_read_follows_fullscreen;
    }

    public boolean isTitleVisible() {
        return false;
    }
}
