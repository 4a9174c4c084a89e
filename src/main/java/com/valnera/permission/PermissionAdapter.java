/*
 * ListView adapter over PermissionItem entries, each row showing the item's function id as a
 * string resource. Entries stay unique by function id: an item whose id is already present is
 * ignored. Items can be added one at a time or in bulk and removed by id. getPermissions flattens
 * all entries into one array of permission strings.
 */
package com.valnera.permission;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zddz.carradioremote.R;

public class PermissionAdapter extends BaseAdapter {

    /**
     * The adapter's methods never let two entries share a function id, but getList hands out this
     * same list, so changes made through it skip both that check and the change notification.
     */
    private List<PermissionItem> mList = new ArrayList<>();

    /**
     * The first item with a given id wins. A duplicate leaves the list as it is and sends no
     * notification.
     */
    public void addItem(PermissionItem item){
        for (PermissionItem permissionItem : mList) {
            if(item.getFunctionId() == permissionItem.getFunctionId()){
                return;
            }
        }
        mList.add(item);
        notifyDataSetChanged();
    }

    /**
     * Stops at the first match, which is the only one since ids are unique. Listeners are notified
     * only if an item was actually removed.
     */
    public void removePermission(int functionId){
        Iterator<PermissionItem> iterator = mList.iterator();
        while (iterator.hasNext()){
            PermissionItem item = iterator.next();
            if(functionId == item.getFunctionId()){
                iterator.remove();
                notifyDataSetChanged();
                break;
            }
        }
    }

    public boolean containPermissions(int functionId){
        for (PermissionItem permissionItem : mList) {
            if(functionId == permissionItem.getFunctionId()){
                return true;
            }
        }
        return false;
    }

    public void clear(){
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Concatenates in list order and keeps repeats: two items that both list the same permission
     * put it into the array twice.
     */
    public String[] getPermissions(){
        List<String> list = new ArrayList<>();
        for (PermissionItem item : mList) {
            String[] permissions = item.getPermissions();
            for (String permission : permissions) {
                list.add(permission);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    public List<PermissionItem> getList(){
        return mList;
    }

    /**
     * A null or empty list does nothing. Otherwise every item goes through the same duplicate
     * check, followed by a single notification.
     */
    public void addPermissions(ArrayList<PermissionItem> list){
        if(list != null && list.size() > 0) {
            for (PermissionItem item : list) {
                addItemNotChange(item);
            }
            notifyDataSetChanged();
        }
    }

    private void addItemNotChange(PermissionItem item){
        for (PermissionItem permissionItem : mList) {
            if(item.getFunctionId() == permissionItem.getFunctionId()){
                return;
            }
        }
        mList.add(item);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids move when earlier rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PermissionView view;
        // A new row is inflated once and its holder is kept in the tag; recycled rows reuse the
        // holder instead of calling findViewById again.
        if(convertView == null){
            convertView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.permission_item,
                                                                     null);
            view = new PermissionView(convertView);
            convertView.setTag(view);
        }else {
            view = (PermissionView) convertView.getTag();
        }
        PermissionItem item = mList.get(position);
        // The int overload of setText treats the function id as a string resource id.
        view.tv_function.setText(item.getFunctionId());
        return convertView;
    }

    class PermissionView {
        public TextView tv_function;

        public PermissionView(View view) {
            tv_function = view.findViewById(R.id.tv_function);
        }
    }
}
