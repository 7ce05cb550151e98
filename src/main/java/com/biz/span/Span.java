package com.biz.span;

/**
 * A piece of text with its colour and size; SpanUtil joins pieces into one styled text.
 */
public class Span {
    final CharSequence text;
    final Integer foregroundColor;
    final int absoluteSize;

    private Span(Builder builder) {
        text = builder.text;
        foregroundColor = builder.foregroundColor;
        absoluteSize = builder.absoluteSize;
    }

    public static class Builder {
        private final CharSequence text;
        private Integer foregroundColor;
        private int absoluteSize;

        public Builder(CharSequence text) {
            this.text = text;
        }

        public Builder foregroundColor(int color) {
            foregroundColor = color;
            return this;
        }

        /**
         * Text size in dp.
         */
        public Builder absoluteSize(int size) {
            absoluteSize = size;
            return this;
        }

        public Span build() {
            return new Span(this);
        }
    }
}
