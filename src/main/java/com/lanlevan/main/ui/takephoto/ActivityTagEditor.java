/*
 * Edits the stored tag list: initData loads every saved tag from the TagsManager singleton into a
 * TagGroup. The right title-bar button commits the group's tags back to the manager and closes the
 * screen.
 */
package com.lanlevan.main.ui.takephoto;

import android.os.Bundle;

import com.lanlevan.main.R;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.ui.ActivityBase;
import com.lanlevan.main.widget.DTMenuItem;
import com.lanlevan.main.widget.TAG.TagGroup;
import com.lanlevan.main.widget.TAG.db.TagsManager;

/**
 * Edits the saved tags.
 */
public class ActivityTagEditor extends ActivityBase {
    private TagGroup tagGroup;
    private TagsManager tagsManager;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setContentView(R.layout.activity_tag_editor);
        setTitle(R.string.tagedit_title);
        tagGroup = (TagGroup) ViewUtil.findViewById(this, R.id.tag_group_editer);
        tagsManager = TagsManager.getInstance(getApplicationContext());
        // The group starts from the tags currently stored, so saving writes back the full edited
        // list.
        tagGroup.setTags(tagsManager.getTags());
    }

    @Override
    protected boolean shouldShowRight(DTMenuItem item) {
        item.setImageResource(R.drawable.ok_normal);
        return true;
    }

    @Override
    protected void onRightClick(DTMenuItem v) {
        super.onRightClick(v);
        // submitTag runs before getTags, so whatever it commits is part of the list that is saved.
        tagGroup.submitTag();
        tagsManager.updateTags(tagGroup.getTags());//Submit the TAG to database
        // This keeps a static flag on ActivityPhotoEdit off; it lasts as long
        // as the process.
        ActivityPhotoEdit.debugEnabled = false;
        finish();

    }

}
