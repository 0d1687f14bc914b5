/*
 * Feeds RoleData into RoleItemView rows and keeps a single selected role. setFpid names the role
 * to preselect, and updateList replaces the list and selects the entry with that fpid, so setFpid
 * must come before updateList. A tap replaces the selection and redraws every row.
 * onBindViewHolder tells each row which role is selected.
 */
package com.obterex.sdk.role_management.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obterex.sdk.role_management.bean.RoleData;
import com.obterex.sdk.role_management.view.RoleItemView;

import java.util.ArrayList;
import java.util.List;

/** The role list: a tap selects a role; the role the account is logged in with starts selected. */
public class RoleAdapter extends RecyclerView.Adapter<RoleAdapter.Holder> {
    private final Context context;
    private final List<RoleData> roles = new ArrayList<>();
    /**
     * Stays 0 until setFpid is called; if no listed role has this fpid, the selection after
     * updateList is null.
     */
    private long fpid;
    private RoleData selectRole;

    public RoleAdapter(Context context) {
        this.context = context;
    }

    public void setFpid(long fpid) {
        this.fpid = fpid;
    }

    public void updateList(List<RoleData> list) {
        roles.clear();
        roles.addAll(list);
        selectRole = null;
        // The loop does not stop at a match, so with duplicates the last one wins: fpids [5, 7, 5]
        // with fpid 5 select the third entry.
        for (RoleData role : roles) {
            if (role.getFpid() == fpid) {
                selectRole = role;
            }
        }
        // A full refresh is needed because both the old and the new selected rows change how they
        // look.
        notifyDataSetChanged();
    }

    public RoleData getSelectRole() {
        return selectRole;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(new RoleItemView(context, role -> {
            selectRole = role;
            notifyDataSetChanged();
        }));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ((RoleItemView) holder.itemView).setData(roles.get(position), selectRole);
    }

    @Override
    public int getItemCount() {
        return roles.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(RoleItemView view) {
            super(view);
        }
    }
}
