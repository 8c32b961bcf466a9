/*
 * Reads the province-city-district tree from a JSON asset on a background thread. It flattens the
 * tree into one AreaCode per district and fills the static allNames map from district code to full
 * name. The result is posted back on the main thread, and getAllName reads the map once a load has
 * finished.
 */
package com.belravia.user.servers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belravia.baselibs.vo.AreaCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地数据（assets中的json）
 */
public class LocalDataServer {

    /**
     * 结果回调，在主线程执行；失败时为null
     */
    public interface ReturnCallBack<T> {
        /**
         * Called on the main thread with the parsed data, or with null if reading or parsing
         * failed.
         */
        void callBack(T object);
    }

    /**
     * 地区数据：每个区县一项，名称为“市+区县”，代码为区县代码
     */
    public static class RetrunData {
        private List<AreaCode> areaCodeList;

        public List<AreaCode> getAreaCodeList() {
            return areaCodeList;
        }
    }

    /**
     * json中的省、市、区县
     */
    private static class Area {
        /**
         * Gson fills these fields by name. children holds cities under a province and districts
         * under a city.
         */
        private String name;
        private String adcode;
        private List<Area> children;
    }

    /**
     * 区县代码对应的完整名称（省+市+区县），读取地区数据后可用
     */
    private static Map<String, String> allNames = new HashMap<String, String>();

    /**
     * 在后台读取assets中的地区json
     *
     * @param fileName assets中的文件名
     */
    public void getAreaCodes(final String fileName, final Context context, final ReturnCallBack<RetrunData> callBack) {
        // A Handler bound to the main looper is what moves the callback back onto the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                RetrunData data = null;
                try {
                    Reader reader = new InputStreamReader(context.getAssets().open(fileName), "UTF-8");
                    List<Area> provinces = new Gson().fromJson(reader, new TypeToken<List<Area>>() {
                    }.getType());
                    reader.close();
                    data = new RetrunData();
                    data.areaCodeList = new ArrayList<AreaCode>();
                    // A null province list or a null children list throws inside the try, so the
                    // whole read yields null.
                    for (Area province : provinces) {
                        for (Area city : province.children) {
                            // 直辖市的省、市同名，完整名称中只保留一次
                            String prefix = city.name.equals(province.name) ? province.name : province.name + city.name;
                            for (Area area : city.children) {
                                AreaCode areaCode = new AreaCode();
                                // The list entry's name is city plus district, which is shorter
                                // than the full name kept in allNames.
                                areaCode.setName(city.name + area.name);
                                areaCode.setAdcode(area.adcode);
                                data.areaCodeList.add(areaCode);
                                // Entries persist for the life of the process. Reading again
                                // overwrites entries that have the same code.
                                allNames.put(area.adcode, prefix + area.name);
                            }
                        }
                    }
                } catch (Exception e) {
                    // On failure the callback still runs, with null.
                    data = null;
                }
                final RetrunData result = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.callBack(result);
                    }
                });
            }
        }).start();
    }

    /**
     * 区县的完整名称，未读取过地区数据时为null
     */
    public static String getAllName(String adcode) {
        // Returns null for any code not loaded yet or not in the data.
        return allNames.get(adcode);
    }
}
