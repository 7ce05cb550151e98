/*
 * Wraps an EditText and an error TextView inflated from one layout, so callers get an input field
 * with hint and error text. The three-argument constructor reads both texts from the Edit
 * styleable before init applies them. Showing an error marks the EditText as selected, and hiding
 * it clears that state. Empty or null values hide the error or blank the hint.
 */
package cn.torrelin.partner.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.torrelin.partner.R;

/**
 * 带提示和错误信息的 EditText
 */
public class ErrorEditText extends FrameLayout {

    /**
     * Each shorter constructor delegates down to the three-argument one, so XML attributes are
     * read on every path except the four-argument one.
     */
    public ErrorEditText(Context context) {
        this(context, null);
    }

    public ErrorEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErrorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.Edit);
        // Index 1 of the styleable is taken as the hint and index 0 as the error.
        hint = typedArray.getString(1);
        error = typedArray.getString(0);
        typedArray.recycle();
        init();
    }

    /**
     * No attributes are read here, so hint and error stay null; init then hides the error and sets
     * an empty hint.
     */
    public ErrorEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setEditText(CharSequence cs){
        mEditText.setText(cs);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public CharSequence getText(){
        return mEditText.getText();
    }

    /**
     * Toggles only the selected state and visibility, and reuses whatever error text was set
     * earlier.
     */
    public void setError(boolean isError) {
        if (!isError) {
            mEditText.setSelected(false);
            mErrorText.setVisibility(GONE);
        } else {
            mEditText.setSelected(true);
            mErrorText.setVisibility(VISIBLE);
        }
    }

    /**
     * An empty or null message hides the error but keeps the previous stored text.
     */
    public void setError(String error) {
        if (TextUtils.isEmpty(error)) {
            mEditText.setSelected(false);
            mErrorText.setVisibility(GONE);
        } else {
            mEditText.setSelected(true);
            mErrorText.setVisibility(VISIBLE);
            this.error = error;
            mErrorText.setText(error);
        }
    }

    public void setHint(String hint) {
        if (TextUtils.isEmpty(hint)) {
            mEditText.setHint("");
        } else {
            this.hint = hint;
            mEditText.setHint(hint);
        }
    }

    /**
     * The layout must be inflated into this view before the child lookups, and the field values
     * must be applied after them.
     */
    private void init() {
        inflate(getContext(), R.layout.item_edit,this);
        mEditText = findViewById(io.dcloud.H5F5B371D.R.id.edit);
        mErrorText = findViewById(R.id.error);
        setError(error);
        setHint(hint);
    }

    private String hint;
    private String error;
    private EditText mEditText;
    private TextView mErrorText;
}
