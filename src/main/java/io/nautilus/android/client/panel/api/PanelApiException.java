/*
 * Groups panel API failures under one checked exception so callers can branch on the subclass:
 * Server for error replies with their fields, Network wrapping transport exceptions, and Decode
 * wrapping parse failures.
 */
package io.nautilus.android.client.panel.api;

/**
 * 面板 API 异常模型，各失败类别为嵌套子类；[Server] 保留结构化错误字段。
 */
public abstract class PanelApiException extends Exception {

    /** 服务端返回的业务错误：保留结构化字段供调用方消费。 */
    public static final class Server extends PanelApiException {
        public final int status;
        /**
         * Also passed to the superclass; getMessage returns this field directly.
         */
        public final String message;
        public final String errorCode;
        public final String verifyMethod;
        public final Integer deviceLimit;
        public final Integer deviceCount;
        public final String userMessage;

        public Server(int status, String message, String errorCode, String verifyMethod, Integer deviceLimit,
                      Integer deviceCount, String userMessage) {
            super(message, null);
            this.status = status;
            this.message = message;
            this.errorCode = errorCode;
            this.verifyMethod = verifyMethod;
            this.deviceLimit = deviceLimit;
            this.deviceCount = deviceCount;
            this.userMessage = userMessage;
        }

        @Override
        public final String getMessage() {
            return this.message;
        }
    }

    /** 网络 / 传输层失败。 */
    public static final class Network extends PanelApiException {
        public Network(Exception cause) {
            // Falls back to "network error" when the cause has no message.
            super(cause.getMessage() != null ? cause.getMessage() : "network error", cause);
        }
    }

    /** 解析 / 数据失败。 */
    public static final class Decode extends PanelApiException {
        public Decode(RuntimeException cause) {
            // A cause without a message gives the text "decode failed: null".
            super("decode failed: " + cause.getMessage(), cause);
        }
    }

    public PanelApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
