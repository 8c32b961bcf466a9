// 替代融云 IMLib 的 io.rong.imlib.model.Conversation：只有会话类型 ConversationType 及其 getName()。
package io.rong.imlib.model;

public class Conversation {

    /**
     * There are fewer types than in RongCloud's enum, which also has DISCUSSION, CHATROOM and
     * others.
     */
    public enum ConversationType {
        PRIVATE("private"),
        GROUP("group"),
        SYSTEM("system"),
        PUSH_SERVICE("push_service");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        /**
         * 会话地址里使用的小写名称，如 "private"
         */
        public String getName() {
            return name;
        }
    }
}
