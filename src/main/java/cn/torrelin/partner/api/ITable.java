/*
 * Row contract for a multi-type list adapter: getItemType selects a layout, and rows, expanded
 * state and children feed the view.
 */
package cn.torrelin.partner.api;

import com.biz.util.Lists;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public interface ITable<T> extends MultiItemEntity {
    /**
     * Values returned by getItemType; the adapter uses them to pick the view for each entry.
     */
    int TYPE_ITEM = 0;
    int TYPE_HEADER = 1;
    int TYPE_LIST = 2;

    @Override
    int getItemType();

    List<String> getRows();

    boolean isExpanded();

    List<T> getList();

    default int getChildSize() {
        return Lists.getLength(getList());
    }
}
