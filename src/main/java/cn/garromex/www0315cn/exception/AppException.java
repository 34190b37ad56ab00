/*
 * Wraps a failure in an unchecked exception built through Builder, which prints the cause's stack
 * trace and shortens the message. If the message contains the 错误位置 marker, only the text from the
 * marker onward is kept and passed through UnicodeUtil.unescape. Otherwise the message is kept as
 * given, null included.
 */
package cn.garromex.www0315cn.exception;

import cn.garromex.www0315cn.util.UnicodeUtil;

public class AppException extends RuntimeException {
    public AppException() {
    }

    public AppException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * setCause must be called before build, because build calls printStackTrace on the cause and
     * fails with a null pointer error when the cause is null.
     */
    public static class Builder {
        private String message;
        private Exception cause;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCause(Exception cause) {
            this.cause = cause;
            return this;
        }

        public AppException build() {
            cause.printStackTrace();
            String cut = cutFromMarker(message);
            // Without the marker, the message is kept unchanged.
            if (cut == null) {
                return new AppException(message, cause);
            }
            return new AppException(UnicodeUtil.unescape(cut), cause);
        }

        /**
         * Returns the text from the marker onward, marker included; for example, "abc错误位置x" gives
         * "错误位置x". A null message makes indexOf throw, and that error is swallowed, so the result
         * is null and build keeps the null message.
         */
        private String cutFromMarker(String str) {
            String result = null;
            try {
                int index = str.indexOf("错误位置");
                if (index != -1) {
                    result = str.substring(index);
                }
            } catch (Exception e) {
                //ignore
            }
            return result;
        }
    }
}
