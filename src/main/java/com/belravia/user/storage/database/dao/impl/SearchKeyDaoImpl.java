/*
 * Records search keywords per user in a LitePal table. The user id comes from the user held in
 * MMCacheUtils, or is an empty string when none is set. Adding a keyword already stored for that
 * user refreshes its updateTime through updateSearchKey instead of inserting a second row. Reads
 * return at most ten rows, newest updateTime first, and delete removes only the current user's
 * rows.
 */
package com.belravia.user.storage.database.dao.impl;

import com.belravia.baselibs.utils.DateUtil;
import com.belravia.user.storage.caches.MMCacheUtils;
import com.belravia.user.storage.database.dao.SearchKeyDao;
import com.belravia.user.storage.database.model.SearchKey;
import com.belravia.user.storage.vo.UserInfoVO;

import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 记录搜索的关键字数据库dao
 */
public class SearchKeyDaoImpl implements SearchKeyDao {

    @Override
    public boolean addSearchKey(SearchKey searchKey) {
        UserInfoVO userInfoVO = MMCacheUtils.getUserInfoVO();
        if (userInfoVO != null) {
            searchKey.setUserId(String.valueOf(userInfoVO.getId()));
        } else {
            searchKey.setUserId("");
        }
        // Matching uses the exact name and userId. Each match gets a fresh timestamp, and the
        // method then returns true even if an update changed no row.
        List<SearchKey> searchKeyLists = DataSupport.where("name=? and userId=?", searchKey.getName(), searchKey.getUserId()).find(SearchKey.class);
        if (searchKeyLists.size() > 0) {
            for (SearchKey s : searchKeyLists) {
                updateSearchKey(s);
            }
        } else {
            // Only a keyword not stored yet is stamped here, and the result of save becomes the
            // return value.
            searchKey.setUpdateTime(DateUtil.getDateTimeWithFormart(new Date()));
            return searchKey.save();
        }
        return true;
    }

    @Override
    public boolean updateSearchKey(SearchKey searchKey) {
        searchKey.setUpdateTime(DateUtil.getDateTimeWithFormart(new Date()));
        int updatetag = searchKey.update(searchKey.getId());
        return updatetag > 0;
    }


    @Override
    public List<SearchKey> getSearchKeyWithUserIdInLastSearch() {
        UserInfoVO userInfoVO = MMCacheUtils.getUserInfoVO();
        String userId = "";
        if (userInfoVO != null) {
            userId = String.valueOf(userInfoVO.getId());
        }
        // Returns an empty list when the user has no stored keywords.
        return DataSupport.where("userId=?", userId).order("updateTime desc").limit(10).find(SearchKey.class);
    }

    @Override
    public boolean deleteSearchKey() {
        UserInfoVO userInfoVO = MMCacheUtils.getUserInfoVO();
        String userId = "";
        if (userInfoVO != null) {
            userId = String.valueOf(userInfoVO.getId());
        }
        int deletetag = DataSupport.deleteAll(SearchKey.class, "userId=?", userId);
        // Returns false when no row matched, which includes a user with no history.
        return deletetag > 0;
    }
}
