/*
 * Hosts a SecondPageFragment for the TypeVO passed in the intent, below the search header. Tapping
 * the search box opens SearchMainActivity rather than searching here. A later intent carrying a
 * "sortModel" extra is passed to the fragment so it can refresh for the chosen address.
 */
package com.belravia.user.pages.home;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belravia.baselibs.libs.sortlistview.SortModel;
import com.belravia.user.pages.bases.SearchHeaderActivity;
import com.belravia.user.pages.home.search.SearchMainActivity;
import com.belravia.user.storage.vo.TypeVO;
import com.dradeno.user.R;

import java.io.Serializable;

public class SecondHomeActivity extends SearchHeaderActivity{
    private TypeVO typeVO;
    private SecondPageFragment secondPageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate and handed to the fragment in initUI; a missing extra passes
        // null to setTypeVO.
        typeVO = (TypeVO) getIntent().getSerializableExtra("typeVO");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_home);
        initUI();
    }

    @Override
    protected boolean isLoadNewStyle() {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Serializable selectSerializable = intent.getSerializableExtra("sortModel");
        if(selectSerializable!=null){
            SortModel selectSortModel = (SortModel) selectSerializable;
            secondPageFragment.refreshFragmentWithAddressName(selectSortModel);
        }
    }

    protected void initUI(){
        closeKeyboard();
        searchView.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SecondHomeActivity.this, SearchMainActivity.class);
                startActivity(intent);
            }
        });
        // A new fragment is created on each initUI call, and replace swaps out whatever
        // content_view held, so only one fragment is shown at a time.
        secondPageFragment = new SecondPageFragment();
        secondPageFragment.setTypeVO(typeVO);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_view, secondPageFragment);
        fragmentTransaction.commit();
    }
}
