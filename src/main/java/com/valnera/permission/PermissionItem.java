/*
 * Parcelable that pairs a group of runtime permission strings with the string resource id naming
 * the feature that needs them. The id starts as a default resource, and setPermissionId can
 * replace it after scanning an XML resource. The parcel holds the array followed by the id.
 */
package com.valnera.permission;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Parcel;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;

import zddz.carradioremote.R;

public class PermissionItem implements Parcelable {

    private String[] mPermissions;
    private int mFunctionId;
    /**
     * Parcelable requires this static CREATOR to rebuild items and arrays from a parcel.
     */
    public static final Creator<PermissionItem> CREATOR = new Creator<PermissionItem>() {
        @Override
        public PermissionItem createFromParcel(Parcel in) {
            return new PermissionItem(in);
        }

        @Override
        public PermissionItem[] newArray(int size) {
            return new PermissionItem[size];
        }
    };

    public PermissionItem(String[] permissions) {
        mPermissions = permissions;
        mFunctionId = R.string.function;
    }

    /**
     * Reads in the same order writeToParcel writes, array first and id second; changing one order
     * without the other corrupts the item.
     */
    protected PermissionItem(Parcel in) {
        mPermissions = in.createStringArray();
        mFunctionId = in.readInt();
    }

    public String[] getPermissions() {
        return mPermissions;
    }

    public int getFunctionId() {
        return mFunctionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(mPermissions);
        dest.writeInt(mFunctionId);
    }

    /**
     * Walks the XML in document order. The first permission element whose attribute at index 1
     * contains any of this item's permissions as a substring wins. Its attribute at index 0 is
     * looked up as a field name on the generated R.string class, and that field's value becomes
     * the id. getInt on a static field ignores its argument. When nothing matches or any step
     * throws, the id stays as it was, and the parser is always closed in finally.
     */
    public void setPermissionId(Context context) {
        XmlResourceParser parser = context.getResources().getXml(R.xml.permission);
        try {
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("permission")) {
                    String permissions = parser.getAttributeValue(1);
                    for (String permission : mPermissions) {
                        if (permissions.contains(permission)) {
                            Field field = com.valnera.carradioremote.R.string.class.getField(parser.getAttributeValue(0));
                            mFunctionId = field.getInt(field.getName());
                            return;
                        }
                    }
                }
                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
    }
}
