// Stand-in for the LitePal ORM (org.litepal), which no registry here serves; see the class comment.
package org.litepal.crud;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for LitePal's FluentQuery (what LitePal.where(...) returns), see org.litepal.LitePal.
 */
public class FluentQuery {

    private final String mWhere;
    private final String[] mArgs;

    public FluentQuery(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            mWhere = null;
            mArgs = null;
        } else {
            mWhere = conditions[0];
            mArgs = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
    }

    public <T> List<T> find(Class<T> modelClass) {
        return LitePalSupport.query(modelClass, mWhere, mArgs, null);
    }

    /** The first matching row by id, or null when none matches. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = LitePalSupport.query(modelClass, mWhere, mArgs, "1");
        return list.isEmpty() ? null : list.get(0);
    }
}
