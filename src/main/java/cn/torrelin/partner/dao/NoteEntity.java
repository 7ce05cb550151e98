/*
 * Represents one user's note as a row of the Room table "note", keyed by the note id together with
 * the owning user's id, and exposes it through INotice for display. Instances can travel between
 * Android components through a Parcel and sort with pinned notes first. Equality and hashing look
 * only at the note id.
 */
package cn.torrelin.partner.dao;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import java.util.Objects;

import cn.torrelin.partner.model.INotice;
import cn.torrelin.partner.util.UserCache;

/**
 * The composite key lets the same note id be stored once for each user.
 */
@Entity(tableName = "note", primaryKeys = {"id", "userId"})
public class NoteEntity implements INotice, Parcelable, Comparable<NoteEntity> {
    @NonNull
    public Long id;
    public String title;

    // isMark reads this field, and a value of 1 marks the note; it is parceled as a plain int.
    public int flag;

    public String digest;
    public String createTime;
    public Integer stick; // 1:置顶
    public String content;
    public Integer mark;
    public long ts;
    public int read;
    public int notice;

    // The initializer runs in every constructor, including the Parcel one, so the cached user's id
    // is looked up even when the parceled value then replaces it.
    @NonNull
    public Long userId = UserCache.Singleton.INSTANCE.getUserCache().getUserInfo().id;

    public boolean isTop() {
        // Null-safe: an unset stick counts as not pinned instead of failing on unboxing.
        return stick != null && stick == 1;
    }

    public boolean isMark() {
        return flag == 1;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getDate() {
        return createTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public NoteEntity() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each boxed value with its type so nulls survive the trip; the write
        // order here must match the reads in the Parcel constructor field for field.
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeString(digest);
        dest.writeString(createTime);
        dest.writeValue(stick);
        dest.writeString(content);
        dest.writeValue(mark);
        dest.writeInt(flag);
        dest.writeValue(userId);
    }

    protected NoteEntity(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        title = in.readString();
        digest = in.readString();
        createTime = in.readString();
        stick = (Integer) in.readValue(Integer.class.getClassLoader());
        content = in.readString();
        mark = (Integer) in.readValue(Integer.class.getClassLoader());
        flag = in.readInt();
        userId = (Long) in.readValue(Long.class.getClassLoader());
    }

    // Android looks up this public static field, under exactly this name, to rebuild notes from a
    // Parcel.
    public static final Parcelable.Creator<NoteEntity> CREATOR = new Parcelable.Creator<NoteEntity>() {
        @Override
        public NoteEntity createFromParcel(Parcel source) {
            return new NoteEntity(source);
        }

        @Override
        public NoteEntity[] newArray(int size) {
            return new NoteEntity[size];
        }
    };

    // 先比较置顶
    @Override
    public int compareTo(NoteEntity entity) {
        // A larger stick sorts first, so pinned notes lead; a null stick counts as not pinned (0).
        return Integer.compare(entity.stick == null ? 0 : entity.stick, stick == null ? 0 : stick);
    }

    @Override
    public boolean equals(Object o) {
        // Compares only id, so notes of two users that share an id count as equal.
        return Objects.equals(id, ((NoteEntity) o).id);
    }

    @Override
    public int hashCode() {
        // Narrows the long id to int; this agrees with equals, since equal ids always give equal
        // hashes.
        return id.intValue();
    }
}
