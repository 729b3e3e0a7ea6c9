/*
 * Holds named int constants and nothing else: there are no methods, no mutable state and no code
 * here that reads or checks the values. Each field is static, final and set from an int literal,
 * so it is a compile-time constant that javac copies into every class that uses it. A changed
 * value therefore reaches callers only once they are recompiled, and each name can serve as a
 * switch case label. Within a run of related names the values rise in the names' character order,
 * so a number's meaning cannot be read from a suffix or from where the field sits in the file.
 */
package app.resource;

/**
 * Final, so it cannot be subclassed; it declares no constructor, so the default public one
 * remains, but an instance would hold nothing because every field is static.
 */
public final class ResourceIds {

    /**
     * 2131296306 is exactly one below accessibility_custom_action_0, so this name sorts just ahead
     * of the custom action run that starts on the next line and resumes further down.
     */
    public static final int accessibility_action_clickable_span = 2131296306;

    public static final int accessibility_custom_action_0 = 2131296307;
    /**
     * The fields are not kept in value order: bottom is 2131296616 and buttonPanel is 2131296655,
     * yet circleMusic at 2131296758 is declared after view_pager at 2131298436, so a value cannot
     * be guessed from its neighbours.
     */
    public static final int bottom = 2131296616;
    public static final int buttonPanel = 2131296655;
    public static final int content = 2131296826;
    public static final int contentPanel = 2131296828;
    public static final int end = 2131296994;
    public static final int gridView = 2131297213;
    public static final int image = 2131297278;
    public static final int moreBtn = 2131297623;
    public static final int normal = 2131297703;
    public static final int progress_circular = 2131297872;
    /**
     * right, right_icon and right_side take 2131297966 to 2131297968 in a row, matching the order
     * of their names.
     */
    public static final int right = 2131297966;
    public static final int right_icon = 2131297967;

    public static final int right_side = 2131297968;
    public static final int rl_item_layout = 2131297981;
    /**
     * scrollIndicatorDown is 2131298027 and scrollIndicatorUp is one more, since Down sorts ahead
     * of Up by name.
     */
    public static final int scrollIndicatorDown = 2131298027;

    public static final int scrollIndicatorUp = 2131298028;
    public static final int search_button = 2131298037;
    public static final int start = 2131298152;

    public static final int time = 2131298258;

    public static final int title_template = 2131298277;
    public static final int topPanel = 2131298290;
    public static final int view_pager = 2131298436;
    public static final int circleMusic = 2131296758;
    public static final int widget_bottom = 2131298493;

    public static final int tv_detail = 2131298344;
    /**
     * textSpacerNoButtons (2131298229) and textSpacerNoTitle (2131298230) sit just below
     * textView_subtitle (2131298232) and textView_title (2131298233), because an uppercase S sorts
     * before V.
     */
    public static final int textView_title = 2131298233;
    public static final int textView_subtitle = 2131298232;
    public static final int textSpacerNoTitle = 2131298230;
    public static final int textSpacerNoButtons = 2131298229;
    public static final int title = 2131298269;
    public static final int text = 2131298226;
    public static final int tool_bar = 2131298281;
    public static final int concol = 2131296821;
    public static final int iv_right = 2131297385;
    public static final int iv_left = 2131297367;
    public static final int iv_widget_icon = 2131297395;
    public static final int ll_widget_item = 2131297496;
    public static final int rg_widget = 2131297964;
    /**
     * The rb_widget fields are declared in the order 1, 3, 2, 4, but their values run from
     * 2131297924 to 2131297927 in suffix order, so rb_widget1 + 2 equals rb_widget3 even though
     * rb_widget3 is declared second.
     */
    public static final int rb_widget1 = 2131297924;
    public static final int rb_widget3 = 2131297926;

    /**
     * widget_title at 2131298499 tops a run that starts at widget_bottom (2131298493) and rises by
     * one per name: bottom, listView, list_title_iv, list_title_tv, mode1, mode2, title. listView
     * comes before list_title because V sorts before the underscore.
     */
    public static final int widget_title = 2131298499;
    public static final int rb_widget2 = 2131297925;
    public static final int rb_widget4 = 2131297927;
    public static final int ll_widget = 2131297495;


    public static final int tv_widget_name = 2131298394;
    public static final int iv_eq = 2131297350;
    public static final int iv_eq_image = 2131297351;

    public static final int widget_listView = 2131298494;
    public static final int widget_mode1 = 2131298497;

    public static final int widget_mode2 = 2131298498;

    public static final int widget_list_title_tv = 2131298496;
    public static final int widget_list_title_iv = 2131298495;

    public static final int timeTxt = 2131298259;
    public static final int artistTxt = 2131296491;

    public static final int titleTxt = 2131298274;
    /**
     * image_next (2131297293), image_playpause (2131297294) and image_prev (2131297295) follow
     * name order rather than the order of the controls; image_show skips to 2131297297, and
     * imageView_cover (2131297279) comes right after plain image (2131297278).
     */
    public static final int image_show = 2131297297;
    public static final int imageView_cover = 2131297279;
    public static final int image_prev = 2131297295;
    public static final int image_next = 2131297293;
    public static final int image_playpause = 2131297294;

    /**
     * The custom action numbers follow text order, not numeric order. Action 1 is 2131296308,
     * actions 10 through 19 take 2131296309 to 2131296318, and action 2 only comes at 2131296319.
     * Adding n to accessibility_custom_action_0 therefore does not give action n: for n = 2 it
     * gives 2131296309, which is action 10.
     */
    public static final int accessibility_custom_action_1 = 2131296308;
    public static final int accessibility_custom_action_10 = 2131296309;
    public static final int accessibility_custom_action_11 = 2131296310;
    public static final int accessibility_custom_action_12 = 2131296311;
    public static final int accessibility_custom_action_13 = 2131296312;
    public static final int accessibility_custom_action_14 = 2131296313;
    public static final int accessibility_custom_action_15 = 2131296314;
    public static final int accessibility_custom_action_16 = 2131296315;
    public static final int accessibility_custom_action_17 = 2131296316;
    public static final int accessibility_custom_action_18 = 2131296317;
    public static final int accessibility_custom_action_19 = 2131296318;

    public static final int accessibility_custom_action_2 = 2131296319;
    public static final int accessibility_custom_action_20 = 2131296320;
    public static final int accessibility_custom_action_21 = 2131296321;
    public static final int accessibility_custom_action_22 = 2131296322;
    public static final int accessibility_custom_action_23 = 2131296323;
    public static final int accessibility_custom_action_24 = 2131296324;
    public static final int accessibility_custom_action_25 = 2131296325;
    public static final int accessibility_custom_action_26 = 2131296326;
    public static final int accessibility_custom_action_27 = 2131296327;
    public static final int accessibility_custom_action_28 = 2131296328;
    public static final int accessibility_custom_action_29 = 2131296329;

    /**
     * The run ends with 3, 30 and 31, then 4 to 9, reaching 2131296338 at action 9; the 32 names
     * from 0 to 31 fill 2131296307 to 2131296338 with no value skipped.
     */
    public static final int accessibility_custom_action_3 = 2131296330;
    public static final int accessibility_custom_action_30 = 2131296331;
    public static final int accessibility_custom_action_31 = 2131296332;
    public static final int accessibility_custom_action_4 = 2131296333;
    public static final int accessibility_custom_action_5 = 2131296334;
    public static final int accessibility_custom_action_6 = 2131296335;
    public static final int accessibility_custom_action_7 = 2131296336;
    public static final int accessibility_custom_action_8 = 2131296337;
    public static final int accessibility_custom_action_9 = 2131296338;
    /**
     * The action_ fields climb by one from action_bar at 2131296360 to action_mode_close_button at
     * 2131296375; action_text then jumps to 2131296377, so no field in this file has 2131296376.
     */
    public static final int action_bar = 2131296360;
    public static final int action_bar_activity_content = 2131296361;
    public static final int action_bar_container = 2131296362;
    public static final int action_bar_root = 2131296363;
    public static final int action_bar_spinner = 2131296364;
    public static final int action_bar_subtitle = 2131296365;
    public static final int action_bar_title = 2131296366;
    public static final int action_container = 2131296367;
    public static final int action_context_bar = 2131296368;
    public static final int action_divider = 2131296369;
    public static final int action_image = 2131296370;
    public static final int action_menu_divider = 2131296371;
    public static final int action_menu_presenter = 2131296372;
    public static final int action_mode_bar = 2131296373;
    public static final int action_mode_bar_stub = 2131296374;
    public static final int action_mode_close_button = 2131296375;
    public static final int action_text = 2131296377;
    public static final int actions = 2131296378;
    public static final int activity_chooser_view_content = 2131296379;
    public static final int add = 2131296392;

    public static final int alertTitle = 2131296426;
    public static final int async = 2131296496;
    public static final int blocking = 2131296579;
    public static final int checkbox = 2131296727;
    public static final int checked = 2131296740;

    public static final int chronometer = 2131296756;

    public static final int custom = 2131296882;
    public static final int customPanel = 2131296883;

    public static final int decor_content_parent = 2131296896;
    public static final int default_activity_button = 2131296898;
    public static final int dialog_button = 2131296917;
    public static final int edit_query = 2131296977;
    public static final int expand_activities_button = 2131297018;
    public static final int expanded_menu = 2131297019;

    public static final int forever = 2131297131;

    public static final int gone = 2131297193;
    public static final int group_divider = 2131297215;
    public static final int home = 2131297249;
    public static final int icon = 2131297273;

    public static final int icon_group = 2131297274;

    public static final int info = 2131297306;
    public static final int invisible = 2131297314;
    public static final int italic = 2131297316;
    public static final int left = 2131297451;
    /**
     * line1 and line3 are adjacent at 2131297459 and 2131297460, with no line2 field between them.
     */
    public static final int line1 = 2131297459;
    public static final int line3 = 2131297460;
    public static final int listMode = 2131297467;
    public static final int list_item = 2131297468;
    public static final int message = 2131297591;

    public static final int multiply = 2131297655;
    public static final int none = 2131297702;
    public static final int notification_background = 2131297708;
    public static final int notification_main_column = 2131297709;
    public static final int notification_main_column_container = 2131297710;
    public static final int off = 2131297748;
    public static final int on = 2131297753;
    public static final int packed = 2131297768;
    public static final int parent = 2131297782;
    public static final int parentPanel = 2131297783;
    public static final int percent = 2131297801;
    public static final int progress_horizontal = 2131297873;
    public static final int radio = 2131297903;
    public static final int rl_seekbar = 2131297989;
    public static final int screen = 2131298022;
    public static final int scrollView = 2131298029;

    /**
     * The search_ fields span 2131298034 to 2131298044. search_button, declared near the top at
     * 2131298037, falls inside that span between search_bar (2131298035) and search_close_btn
     * (2131298038).
     */
    public static final int search_badge = 2131298034;
    public static final int search_bar = 2131298035;
    public static final int search_close_btn = 2131298038;
    public static final int search_edit_frame = 2131298039;
    public static final int search_go_btn = 2131298040;
    public static final int search_mag_icon = 2131298041;
    public static final int search_plate = 2131298042;

    public static final int search_src_text = 2131298043;
    public static final int search_voice_btn = 2131298044;
    public static final int select_dialog_listview = 2131298053;
    public static final int shortcut = 2131298080;

    public static final int spacer = 2131298125;
    public static final int split_action_bar = 2131298136;
    public static final int spread = 2131298140;
    public static final int spread_inside = 2131298141;
    /**
     * src_atop, src_in and src_over are consecutive at 2131298143 to 2131298145, following the
     * letters a, i and o.
     */
    public static final int src_atop = 2131298143;
    public static final int src_in = 2131298144;
    public static final int src_over = 2131298145;
    public static final int submenuarrow = 2131298169;
    public static final int submit_area = 2131298170;
    public static final int tabMode = 2131298183;

    /**
     * The tag_ fields run from 2131298202 to 2131298205, then 2131298209, then 2131298211 to
     * 2131298213; no field in this file holds the values skipped between them.
     */
    public static final int tag_accessibility_actions = 2131298202;
    public static final int tag_accessibility_clickable_spans = 2131298203;
    public static final int tag_accessibility_heading = 2131298204;
    public static final int tag_accessibility_pane_title = 2131298205;

    public static final int tag_screen_reader_focusable = 2131298209;
    public static final int tag_transition_group = 2131298211;
    public static final int tag_unhandled_key_event_manager = 2131298212;
    public static final int tag_unhandled_key_listeners = 2131298213;
    /**
     * text2 at 2131298227 lies between text (2131298226) and textSpacerNoButtons (2131298229),
     * because a digit sorts before uppercase letters.
     */
    public static final int text2 = 2131298227;

    public static final int titleDividerNoCustom = 2131298270;

    public static final int top = 2131298289;

    public static final int unchecked = 2131298400;

    public static final int uniform = 2131298405;
    public static final int up = 2131298408;

    /**
     * wrap and wrap_content are the largest values here, at 2131298518 and 2131298519.
     */
    public static final int wrap = 2131298518;
    public static final int wrap_content = 2131298519;
}
