/*
 * Room entity for the Filter table: one user-defined filter option keyed by its value string, with
 * a display name, sort order, owner, timestamp and type code. isSelected is @Ignore, so it lives
 * only in memory.
 */
package cn.torrelin.partner.dao;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import cn.torrelin.partner.api.IDepot;

/**
 * 自定义筛选表：渠道、类别、属性
 *
 */
@Entity(tableName = "Filter")
public class FilterEntity implements IDepot, Comparable {

	/**
	 * Primary key: inserting the same value again replaces the earlier row, whatever its type or
	 * userId.
	 */
	@PrimaryKey
	@NonNull
	public String value;
	public String name;
	public int orders;
	public long userId;
	public long ts;
	@Ignore
	public boolean isSelected;

	// 1 渠道；2 属性；3 类别
	public int type = FilterDao.TYPE_TYPE;

	@Ignore
	public FilterEntity() {
	}

	@Ignore
	public FilterEntity(@NonNull String value, String name, boolean isSelected) {
		this.value = value;
		this.name = name;
		this.isSelected = isSelected;
	}

	public FilterEntity(@NonNull String value, String name) {
		this.value = value;
		this.name = name;
	}

	@Override
	@NonNull
	public String getId() {
		return String.valueOf(value);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		FilterEntity filterEntity = (FilterEntity) o;

		// Only orders, value and name count, so rows differing just in userId, type, ts or
		// isSelected compare equal.
		if (orders != filterEntity.orders) return false;
		if (!value.equals(filterEntity.value)) return false;
		return name.equals(filterEntity.name);
	}

	@Override
	public int hashCode() {
		int result = value.hashCode();
		result = 31 * result + name.hashCode();
		result = 31 * result + orders;
		return result;
	}

	/**
	 * String order of value, so "10" sorts before "9".
	 */
	@Override
	public int compareTo(Object o) {
		return this.value.compareTo(((FilterEntity) o).value);
	}
}
