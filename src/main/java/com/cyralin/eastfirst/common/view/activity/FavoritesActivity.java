/*
 * Shows the user's favorites and allows multi-select deletion in an edit mode. onResume reloads
 * the items from FavoritesManager into the shared items list. refresh pushes that list and the
 * edit mode to the adapter, then updates the empty view and the delete button. While editing,
 * FavoritesAdapter calls onItemCheckedChanged so the delete button count stays current.
 * deleteSelected removes the checked items and then leaves edit mode.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.domain.interactor.FavoritesManager;
import com.cyralin.eastfirst.common.domain.model.FavoritesItem;
import com.cyralin.eastfirst.common.presentation.adapter.FavoritesAdapter;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏：列出收藏，编辑模式下勾选后删除
 */
public class FavoritesActivity extends BaseActivity {

    private ListView listView;
    private TextView emptyView;
    private TextView editButton;
    private Button deleteButton;
    private FavoritesAdapter adapter;
    private List<FavoritesItem> items = new ArrayList<FavoritesItem>();
    /**
     * 0 means browsing and 1 means editing (check boxes plus the delete button). The edit button
     * toggles between them.
     */
    private int editMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_list);
        findViewById(R.id.screen_root).setBackgroundResource(BaseApplication.isNightMode
                ? R.color.screen_bg_night : R.color.screen_bg_day);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.screen_title_favorites);
        findViewById(R.id.screen_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        editButton = (TextView) findViewById(R.id.screen_action);
        editButton.setText(R.string.screen_edit);
        editButton.setVisibility(View.VISIBLE);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(editMode == 0 ? 1 : 0);
            }
        });
        deleteButton = (Button) findViewById(R.id.screen_bottom_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
        listView = (ListView) findViewById(R.id.screen_list);
        emptyView = (TextView) findViewById(R.id.screen_empty);
        adapter = new FavoritesAdapter(this, items);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so favorites changed on other screens show up, and any
        // selections are reset.
        loadFavorites();
    }

    private void loadFavorites() {
        FavoritesManager.getInstance().loadFavorites(true, new ResultCallback() {
            @Override
            public boolean OnSucess(Object data) {
                // The list is only cleared on success. If loading fails, the previous contents
                // stay on screen.
                items.clear();
                // Data that is not a List leaves the screen empty. Non-FavoritesItem elements are
                // dropped.
                if (data instanceof List) {
                    for (Object o : (List<?>) data) {
                        if (o instanceof FavoritesItem) {
                            ((FavoritesItem) o).setSelected(false);
                            items.add((FavoritesItem) o);
                        }
                    }
                }
                refresh();
                return true;
            }
        });
    }

    private void setEditMode(int mode) {
        editMode = mode;
        editButton.setText(mode == 0 ? R.string.screen_edit : R.string.screen_done);
        deleteButton.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
        // Leaving edit mode clears every check, so old selections never reappear the next time the
        // user edits.
        if (mode == 0) {
            for (FavoritesItem item : items) {
                item.setSelected(false);
            }
        }
        refresh();
    }

    private void refresh() {
        adapter.updateData(editMode, items);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        updateDeleteButton();
    }

    private void updateDeleteButton() {
        int count = 0;
        for (FavoritesItem item : items) {
            if (item.isSelected()) {
                count++;
            }
        }
        // With 2 items checked the label reads the delete text plus "(2)". With none checked it
        // shows the plain text, and the button is disabled.
        deleteButton.setText(getString(R.string.screen_delete) + (count > 0 ? "(" + count + ")" : ""));
        deleteButton.setEnabled(count > 0);
    }

    /**
     * 列表里勾选状态变化时由 FavoritesAdapter 调用
     */
    public void onItemCheckedChanged(FavoritesItem item) {
        updateDeleteButton();
    }

    private void deleteSelected() {
        // Checked items are gathered first because removing from items while iterating over it
        // would throw ConcurrentModificationException.
        List<FavoritesItem> selected = new ArrayList<FavoritesItem>();
        for (FavoritesItem item : items) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }
        for (FavoritesItem item : selected) {
            // A null callback means the removal result is ignored. The item leaves the local list
            // whether or not the removal succeeds.
            FavoritesManager.getInstance().removeFavorite(item.getTopNewsInfo(), null);
            items.remove(item);
        }
        // Exits edit mode, which also refreshes the adapter, the empty view and the button.
        setEditMode(0);
    }

    /**
     * 只关心成功结果的回调
     */
    abstract static class ResultCallback implements CommentCallback {

        @Override
        public boolean OnSucess() {
            return OnSucess(null);
        }

        @Override
        public boolean onError() {
            return false;
        }

        @Override
        public boolean onError(int errorCode) {
            return false;
        }

        @Override
        public boolean onError(String message) {
            return false;
        }

        @Override
        public boolean onError(int errorCode, String message) {
            return false;
        }

        @Override
        public boolean onNotWorkError() {
            return false;
        }
    }
}
