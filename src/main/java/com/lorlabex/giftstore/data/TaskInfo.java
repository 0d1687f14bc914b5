package com.lorlabex.giftstore.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One task of a task card (task_list[]). status: 0 not done, 1 done and claimable, 2 claimed (its
 * probability_val then adds to the crit chance).
 */
public class TaskInfo {
    public int status;
    public String goTo;
    public String desc;
    public int process;
    public int param_x;
    public BigDecimal probability_val;
    public String activity_id;
    public String activity_task_id;

    /** A null array gives an empty list. */
    public List<TaskInfo> parseTaskArray(JSONArray array) {
        List<TaskInfo> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            TaskInfo info = new TaskInfo();
            info.status = obj.optInt("status");
            info.goTo = obj.optString("go_to");
            info.desc = obj.optString("desc");
            info.process = obj.optInt("process");
            info.param_x = obj.optInt("param_x");
            info.probability_val = BigDecimal.valueOf(obj.optDouble("probability_val", 0));
            info.activity_id = obj.optString("activity_id");
            info.activity_task_id = obj.optString("activity_task_id");
            list.add(info);
        }
        return list;
    }
}
