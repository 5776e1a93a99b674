package com.quaviro.webview;

public final class R {

    private R() {
    }

    /**
     * Animation
     */
    public static final class anim {

        public static final int no_animation = 0x7f010033;

        public static final int tanslate_in_down = 0x7f010036;

        public static final int translate_out_down = 0x7f010039;

        public static final int zoomin = 0x7f010041;

        public static final int zoomout = 0x7f010042;

        private anim() {
        }
    }

    /**
     * 约束ID
     * <p>
     * 约束 resource ID，ID 是自动生成的，无意义
     * <p>
     * 不得修改！
     *
     */
    public static final class id {

        public static final int container_webview = 0x7f0a015f;

        public static final int wv_webview = 0x7f0a0466;

        private id() {
        }
    }

    /**
     * xml 资源约束
     * <p>
     * 约束 resource ID，ID 是自动生成的，无意义
     * <p>
     * 不可修改
     *
     */
    public static final class layout {

        public static final int layout_webview = 0x7f0d0087;

        private layout() {
        }
    }
}
