/*
 * Holds view id names as plain strings so that views can be looked up by name at run time, without
 * compiling against the host app's R class. Each value spells its field name exactly. A lookup
 * succeeds only if a layout in the package declares an id with that exact name; otherwise
 * getIdentifier yields 0.
 */
package com.selvalin.sdk.union.ui.res;

/**
 * Resource id names, looked up with getIdentifier in the host package.
 */
public class UI {
    /**
     * Named id in lower case so that call sites read UI.id.name, the same shape as R.id.name.
     */
    public static class id {
        /**
         * Changing a value here needs the same change in the layout XML, because nothing checks
         * the pair until run time.
         */
        public static final String jh_container_layout_main_frame = "jh_container_layout_main_frame";
        public static final String jh_forgetpwd_btn_back = "jh_forgetpwd_btn_back";
        public static final String jh_forgetpwd_btn_ok = "jh_forgetpwd_btn_ok";
        public static final String jh_forgetpwd_btn_verify_code = "jh_forgetpwd_btn_verify_code";
        public static final String jh_forgetpwd_edit_text_new_password = "jh_forgetpwd_edit_text_new_password";
        public static final String jh_forgetpwd_edit_text_tel = "jh_forgetpwd_edit_text_tel";
        public static final String jh_forgetpwd_edit_text_verify_code = "jh_forgetpwd_edit_text_verify_code";
        /**
         * A test or caller can pass these strings straight to getIdentifier with the type "id" and
         * the package name.
         */
        public static final String jh_login_btn_quick_login = "jh_login_btn_quick_login";
        public static final String jh_login_btn_quick_sign_up = "jh_login_btn_quick_sign_up";
        public static final String jh_login_checkbox_keep_pwd = "jh_login_checkbox_keep_pwd";
        public static final String jh_login_edit_text_password = "jh_login_edit_text_password";
        public static final String jh_login_edit_text_user_name = "jh_login_edit_text_user_name";
        public static final String jh_login_text_view_forget_pwd = "jh_login_text_view_forget_pwd";
        public static final String jh_login_text_view_keep_pwd = "jh_login_text_view_keep_pwd";
        public static final String jh_protocol_btn_back = "jh_protocol_btn_back";
        public static final String jh_quit_btn_continue = "jh_quit_btn_continue";
        public static final String jh_quit_btn_quit = "jh_quit_btn_quit";
        public static final String jh_quit_layout_activity = "jh_quit_layout_activity";
        public static final String jh_quit_layout_gift = "jh_quit_layout_gift";
        public static final String jh_sign_up_btn_back = "jh_sign_up_btn_back";
        public static final String jh_sign_up_btn_ok = "jh_sign_up_btn_ok";
        public static final String jh_sign_up_checkbox_game_protocol = "jh_sign_up_checkbox_game_protocol";
        public static final String jh_sign_up_edit_text_password = "jh_sign_up_edit_text_password";
        public static final String jh_sign_up_edit_text_user_name = "jh_sign_up_edit_text_user_name";
        public static final String jh_sign_up_textview_game_protocol = "jh_sign_up_textview_game_protocol";
        public static final String jh_widget_content_layout_account = "jh_widget_content_layout_account";
        public static final String jh_widget_content_layout_activity = "jh_widget_content_layout_activity";
        public static final String jh_widget_content_layout_gift = "jh_widget_content_layout_gift";
        public static final String jh_widget_content_layout_new_game = "jh_widget_content_layout_new_game";
        public static final String jh_widget_content_layout_website = "jh_widget_content_layout_website";
    }
}
