/*
 * Another set of named int compile-time constants with no logic, which javac copies into each
 * class that uses them. The values fall in two far-apart runs: the abc_ names start at 2131820547,
 * and the remaining names start at 2131822871.
 */
package app.resource;

public final class ResourceStrings {
    /**
     * The 27 abc_ names fill 2131820547 to 2131820573 in character order with no value skipped.
     * For example, abc_activity_chooser_view_see_all (2131820551) comes before
     * abc_activitychooserview_choose_application (2131820552) because the underscore sorts before
     * c.
     */
    public static final int abc_action_bar_home_description = 2131820547;
    public static final int abc_action_bar_up_description = 2131820548;
    public static final int abc_action_menu_overflow_description = 2131820549;
    public static final int abc_action_mode_done = 2131820550;

    public static final int abc_activity_chooser_view_see_all = 2131820551;

    public static final int abc_activitychooserview_choose_application = 2131820552;
    public static final int abc_capital_off = 2131820553;
    public static final int abc_capital_on = 2131820554;
    public static final int abc_menu_alt_shortcut_label = 2131820555;
    public static final int abc_menu_ctrl_shortcut_label = 2131820556;
    public static final int abc_menu_delete_shortcut_label = 2131820557;
    public static final int abc_menu_enter_shortcut_label = 2131820558;
    public static final int abc_menu_function_shortcut_label = 2131820559;
    public static final int abc_menu_meta_shortcut_label = 2131820560;
    public static final int abc_menu_shift_shortcut_label = 2131820561;
    public static final int abc_menu_space_shortcut_label = 2131820562;
    public static final int abc_menu_sym_shortcut_label = 2131820563;
    public static final int abc_prepend_shortcut_label = 2131820564;
    public static final int abc_search_hint = 2131820565;
    public static final int abc_searchview_description_clear = 2131820566;
    public static final int abc_searchview_description_query = 2131820567;
    public static final int abc_searchview_description_search = 2131820568;
    public static final int abc_searchview_description_submit = 2131820569;
    public static final int abc_searchview_description_voice = 2131820570;
    public static final int abc_shareactionprovider_share_with = 2131820571;
    public static final int abc_shareactionprovider_share_with_application = 2131820572;
    public static final int abc_toolbar_collapse_description = 2131820573;

    public static final int search_menu_title = 2131822871;

    public static final int status_bar_notification_info_overflow = 2131822958;
    /**
     * widget_add, widget_add_fail and widget_add_success are 2131823080 to 2131823082, even though
     * success is declared further down. The steps take 2131823085 to 2131823088, and
     * widget_tap_to_start ends the run at 2131823089.
     */
    public static final int widget_add = 2131823080;
    public static final int widget_add_fail = 2131823081;
    public static final int widget_tap_to_start = 2131823089;
    /**
     * slide_widget (2131822928) lies below every widget_ value and above search_menu_title
     * (2131822871), so its place in the file does not follow its value.
     */
    public static final int slide_widget = 2131822928;

    public static final int widget_add_success = 2131823082;
    public static final int widget_step1 = 2131823085;
    public static final int widget_step2 = 2131823086;
    public static final int widget_step3 = 2131823087;
    public static final int widget_step4 = 2131823088;
}
