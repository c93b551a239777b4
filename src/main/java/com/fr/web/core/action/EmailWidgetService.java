/*
 * Serves the "email_widget" operation. It loads every mail user from the configured email manager,
 * filters them by the request's "filter" text, pages the matches with "startIndex" and
 * "limitIndex", and prints the kept users as a JSON array of value/text objects. process copies
 * the users into a list and parses the paging numbers. filterMailUsers walks that list and tests
 * each name with matchesKeyword. It passes each match to addMatchingUser, whose return of 1 or 0
 * feeds the count that the limit check reads.
 */
package com.fr.web.core.action;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.form.ui.FieldEditor;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoOPService;
import com.fr.stable.pinyin.PinyinHelper;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmailWidgetService extends NoOPService {

    public String actionOP() {
        return "email_widget";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        JSONArray ja = ConfigManager.getProviderInstance().getEmailManager().getAllMailUsers(true);
        //按规则返回用户ID
        ArrayList list = new ArrayList();
        for (int i = 0; i < ja.length(); i++) {
            list.add(ja.get(i));
        }
        //limitValue
        String str1 = WebUtils.getHTTPRequestParameter(req, "startIndex");
        String str2 = WebUtils.getHTTPRequestParameter(req, "limitIndex");
        String filter = WebUtils.getHTTPRequestParameter(req, "filter");

        int startIndex = 0;
        int limitIndex = 0;

        // Integer.valueOf throws on a missing or non-numeric parameter, and parsing stops at that
        // point. For example, startIndex "5" with no limitIndex gives startIndex 5 and limitIndex
        // 0, and 0 means no limit.
        try {
            startIndex = Integer.valueOf(str1);
            limitIndex = Integer.valueOf(str2);
        } catch (Exception ignored) {
        }

        JSONArray returnArray = new JSONArray();

        filterMailUsers(list, limitIndex, startIndex, filter, returnArray);

        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.print(BaseUtils.jsonEncode(returnArray));
        pw.flush();
        pw.close();
    }

    private void filterMailUsers(ArrayList list, int limitIndex, int startIndex, String filter, JSONArray returnArray) throws Exception {
        Iterator ite = list.iterator();
        int numberCounter = 0;
        Set addedSet = new HashSet();

        // The filter is split on ASCII or full-width commas and semicolons, so "Li,Wang;Zh" gives
        // three terms. A null filter gives no terms and disables filtering. An empty filter gives
        // one empty term, which every name contains.
        String regex = "[,;，；]";
        Pattern pattern = Pattern.compile(regex);
        String[] filterText = filter == null ? new String[0] : pattern.split(filter);
        List filterList = Arrays.asList(filterText);
        int counter[] = new int[]{0};
        while (ite.hasNext()) {
            JSONObject jo = (JSONObject) ite.next();
            Map map = jo.toMap();
            // The limit counts only users actually emitted by addMatchingUser, not users scanned
            // or skipped by startIndex.
            if (limitIndex != 0) {
                if (numberCounter >= limitIndex) {
                    break;
                }
            }
            Object[] keys = map.keySet().toArray();
            // Each user object must have exactly two keys. The first key in the map's iteration
            // order is read as the name and the second as the email. The first object that breaks
            // this ends the whole scan, not just that entry.
            if (keys.length != 2) {
                break;
            }

            Object userName = map.get(keys[0]);
            Object email = map.get(keys[1]);
            FieldEditor.toJSONString(email);
            String userNameStr = FieldEditor.toJSONString(userName);

            // With a single term, a user is kept when the term occurs in the name or its short
            // pinyin.
            if (filterText.length == 1) {
                //不有搜索框的信息就匹配用户姓名
                if (!matchesKeyword(userNameStr, filterText[0])) {
                    continue;
                }
            } else if (filterText.length > 1) {
                //先整体匹配, 匹配不到时才使用最后一项进行匹配筛选
                if (!filterList.contains(userNameStr)) {
                    //如果第一次没有匹配项就使用最后一个进行匹配筛选
                    if (!matchesKeyword(userNameStr, filterText[filterText.length - 1])) {
                        continue;
                    }
                }
            } else {
                // filter为null就不进行处理了
            }
            numberCounter += addMatchingUser(returnArray, startIndex, map, addedSet, email, userName, userNameStr, counter);
        }
    }

    //关键词和拼音,就不管大小写了.
    private boolean matchesKeyword(String userName, String filterText) {
        // Both sides are upper-cased, so the substring test against the raw name and against
        // PinyinHelper's short pinyin ignores case.
        if (userName.toUpperCase().indexOf(filterText.toUpperCase()) != -1 ||
                PinyinHelper.getShortPinyin(userName).toUpperCase().indexOf(filterText.toUpperCase()) != -1) {
            return true;
        }
        return false;

    }

    private int addMatchingUser(JSONArray returnArray, int startIndex, Map map, Set addedSet, Object email,
                                Object userName, String userNameStr, int[] counter) throws Exception {
        // Users with empty names are dropped. Users whose map equals one already seen are counted
        // once.
        if ((StringUtils.isNotEmpty(userNameStr)) && !addedSet.contains(map)) {
            addedSet.add(map);
            // addedSet grows with every distinct match, so the first startIndex distinct matches
            // are recorded but not output. With startIndex 2, the third distinct match is the
            // first one returned.
            if (addedSet.size() > startIndex) {
                JSONObject userJo = new JSONObject();
                userJo.put("value", email);
                userJo.put("text", userName);
                returnArray.put(userJo);
                return 1;
            }
        }
        return 0;
    }
}
