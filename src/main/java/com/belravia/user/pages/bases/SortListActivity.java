/*
 * Area picker built on the base sort-list screen. It overrides startActivity so that any Intent
 * carrying a selected sortModel also gets a full area name under "allname" before it is sent.
 */
package com.belravia.user.pages.bases;

import android.content.Context;
import android.content.Intent;

import com.belravia.baselibs.libs.sortlistview.BaseSortListActivity;
import com.belravia.baselibs.libs.sortlistview.SortModel;
import com.belravia.user.servers.LocalDataServer;

/**
 * 地区选择（个人信息）：选中后返回"sortModel"，并附带完整地区名"allname"（省+市+区县）
 */
public class SortListActivity extends BaseSortListActivity {

    @Override
    protected Context getSortListActivity() {
        return this;
    }

    /**
     * 返回选择结果时加上完整地区名
     */
    @Override
    public void startActivity(Intent intent) {
        SortModel sortModel = (SortModel) intent.getSerializableExtra("sortModel");
        if (sortModel != null) {
            // Full names exist only after LocalDataServer.getAreaCodes has read the area data.
            // Until then the lookup gives null, and the model's own name is used instead.
            String allname = LocalDataServer.getAllName(String.valueOf(sortModel.getCode()));
            intent.putExtra("allname", allname != null ? allname : sortModel.getName());
        }
        super.startActivity(intent);
    }
}
