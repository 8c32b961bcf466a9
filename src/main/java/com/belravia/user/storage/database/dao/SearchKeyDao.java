package com.belravia.user.storage.database.dao;

import com.belravia.user.storage.database.model.SearchKey;

import java.util.List;

/**
 * No user id is passed in; the implementation resolves the current user from MMCacheUtils on every
 * call.
 */
public interface SearchKeyDao {
    /**
     * 添加查询key
     *
     * @param searchKey
     * @return 返回是否成功
     */
    public boolean addSearchKey(SearchKey searchKey);

    /**
     * 修改查询key
     *
     * @param searchKey
     * @return 返回是否成功
     */
    public boolean updateSearchKey(SearchKey searchKey);

    /**
     * 查询最近的用户用过的搜索key,最多10条数据
     *
     * @return 返回结果
     */
    public List<SearchKey> getSearchKeyWithUserIdInLastSearch();

    /**
     * 删除某个用户的所有搜索记录
     *
     * @return 是否成功
     */
    public boolean deleteSearchKey();
}
