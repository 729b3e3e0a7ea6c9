/*
 * Holds a flat table of named int constants with no methods and no state beyond the fields, so
 * other code reads a value by naming a field such as ViewIds.title. Every field is public static
 * final and set from an int literal, which makes each one a compile-time constant. The fields are
 * listed in ASCII order of their names, uppercase before lowercase. The values rise strictly along
 * that same order, so no two fields share a value. Beyond that ordering, nothing here ties a name
 * to its number.
 */
package app.res2;

/**
 * The class is final, so it cannot be subclassed. It declares no constructor, so Java supplies a
 * public no-argument one, but an instance would carry nothing because every member is static.
 */
public final class ViewIds {
  /**
   * Each field is a constant variable initialised from a literal, so the Java compiler copies its
   * value into every class that reads it. A changed number here reaches other classes only once
   * they are recompiled too; until then they keep the old number.
   */
  public static final int BOTTOM_END = 2131296257;

  /**
   * Values are not contiguous: BOTTOM_START is 2131296258 while the next field, TOP_END, is
   * 2131296300, a jump of 42. Code must not step from one field's value to the next by adding 1,
   * or assume the table has no holes.
   */
  public static final int BOTTOM_START = 2131296258;

  public static final int TOP_END = 2131296300;

  public static final int TOP_START = 2131296301;

  /**
   * The numbered accessibility_custom_action fields sort as text, not as numbers: _0, _1, _10
   * through _19, then _2, _20 and so on, and their values follow that text order. Adding 2 to _0's
   * value of 2131296307 gives 2131296309, which is _10, not _2, so the field for index n must be
   * picked by name rather than computed as a base plus n.
   */
  public static final int accessibility_action_clickable_span = 2131296306;

  public static final int accessibility_custom_action_0 = 2131296307;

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

  /**
   * accessibility_custom_action_2 comes right after _19, and its value 2131296319 is one above
   * _19's 2131296318, as text order predicts.
   */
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
   * action0 sorts before action_bar because the character '0' (48) comes before '_' (95). The
   * order here is by plain character codes, not natural reading order, and action0's value
   * 2131296359 is one below action_bar's 2131296360.
   */
  public static final int action0 = 2131296359;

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

  public static final int ad_layout = 2131296386;

  public static final int add = 2131296392;

  public static final int add_layric_tv = 2131296399;

  public static final int adview = 2131296404;

  public static final int alarmLayout = 2131296412;

  public static final int alertTitle = 2131296426;

  public static final int always = 2131296436;

  public static final int async = 2131296496;

  public static final int auto = 2131296502;

  public static final int backBtn = 2131296510;

  public static final int backgroud = 2131296514;

  public static final int beginning = 2131296558;

  public static final int bg_color = 2131296569;

  public static final int blocking = 2131296579;

  public static final int bottom = 2131296616;

  public static final int btn_cancel = 2131296639;

  public static final int btn_ok = 2131296643;

  /**
   * button1, button2 and button3 hold consecutive values 2131296652 to 2131296654. buttonPanel
   * follows at 2131296655 because 'P' sorts after the digits.
   */
  public static final int button1 = 2131296652;

  public static final int button2 = 2131296653;

  public static final int button3 = 2131296654;

  public static final int buttonPanel = 2131296655;

  public static final int cancel = 2131296680;

  public static final int cancel_action = 2131296681;

  public static final int cancel_button = 2131296682;

  public static final int center = 2131296713;

  public static final int checkbox = 2131296727;

  public static final int checked = 2131296740;

  public static final int chip = 2131296750;

  /**
   * chip1 through chip3 fall between chip and chip_group, so chip, chip1, chip2, chip3 and
   * chip_group run from 2131296750 to 2131296754 without a gap.
   */
  public static final int chip1 = 2131296751;

  public static final int chip2 = 2131296752;

  public static final int chip3 = 2131296753;

  public static final int chip_group = 2131296754;

  public static final int chronometer = 2131296756;

  public static final int circular = 2131296759;

  public static final int clear_text = 2131296762;

  public static final int collapseActionView = 2131296798;

  public static final int comfirm = 2131296802;

  public static final int confirm_button = 2131296822;

  public static final int contactLayout = 2131296824;

  public static final int container = 2131296825;

  /**
   * container, content and contentPanel show the ASCII rule at work. The 'a' in container sorts
   * before the 'e' in content, and content, as a prefix, sorts before contentPanel. That gives
   * 2131296825, 2131296826 and 2131296828, and the skip of 2 before contentPanel shows that values
   * can jump even between neighbouring names.
   */
  public static final int content = 2131296826;

  public static final int contentPanel = 2131296828;

  public static final int coordinator = 2131296846;

  public static final int cropNext = 2131296853;

  public static final int cropPlay = 2131296854;

  public static final int cropPrevious = 2131296855;

  public static final int cropZoomIn = 2131296856;

  public static final int cropZoomOut = 2131296857;

  public static final int custom = 2131296882;

  public static final int customPanel = 2131296883;

  public static final int cut = 2131296884;

  public static final int date_picker_actions = 2131296890;

  public static final int decor_content_parent = 2131296896;

  public static final int deepTitle = 2131296897;

  public static final int default_activity_button = 2131296898;

  public static final int delete = 2131296899;

  public static final int deletes = 2131296902;

  public static final int design_bottom_sheet = 2131296905;

  public static final int design_menu_item_action_area = 2131296906;

  public static final int design_menu_item_action_area_stub = 2131296907;

  public static final int design_menu_item_text = 2131296908;

  public static final int design_navigation_view = 2131296909;

  public static final int dialog_bg = 2131296916;

  public static final int dialog_button = 2131296917;

  public static final int directory_empty_view = 2131296929;

  public static final int directory_recycler_view = 2131296930;

  public static final int disableHome = 2131296931;

  public static final int dl_content = 2131296940;

  public static final int dl_title = 2131296941;

  public static final int dropdown_menu = 2131296965;

  public static final int edit = 2131296976;

  public static final int edit_query = 2131296977;

  public static final int end = 2131296994;

  public static final int end_padder = 2131296995;

  public static final int end_tv = 2131296996;

  public static final int endmarker = 2131296997;

  public static final int expand_activities_button = 2131297018;

  public static final int expanded_menu = 2131297019;

  public static final int fade = 2131297029;

  public static final int fill = 2131297060;

  public static final int filled = 2131297063;

  public static final int fixed = 2131297076;

  public static final int floating = 2131297094;

  public static final int forever = 2131297131;

  public static final int ghost_view = 2131297181;

  public static final int ghost_view_holder = 2131297182;

  public static final int gone = 2131297193;

  public static final int group_divider = 2131297215;

  public static final int headLayout = 2131297228;

  public static final int home = 2131297249;

  public static final int homeAsUp = 2131297250;

  public static final int horizontal = 2131297255;

  public static final int ico_back = 2131297270;

  public static final int ico_reset = 2131297271;

  public static final int ico_save = 2131297272;

  public static final int icon = 2131297273;

  public static final int icon_group = 2131297274;

  public static final int ifRoom = 2131297275;

  public static final int image = 2131297278;

  public static final int info = 2131297306;

  public static final int italic = 2131297316;

  public static final int item_file_image = 2131297318;

  public static final int item_file_subtitle = 2131297319;

  public static final int item_file_title = 2131297320;

  public static final int item_touch_helper_previous_elevation = 2131297322;

  public static final int iv_alarm = 2131297332;

  public static final int iv_back = 2131297333;

  public static final int iv_bg = 2131297334;

  public static final int iv_finish = 2131297356;

  public static final int iv_notify = 2131297374;

  public static final int iv_phone = 2131297376;

  public static final int iv_play = 2131297377;

  public static final int labeled = 2131297417;

  /**
   * largeLabel (2131297429) and smallLabel (2131298101) sit far apart because placement depends
   * only on the name.
   */
  public static final int largeLabel = 2131297429;

  public static final int left = 2131297451;

  /**
   * line1 and line3 hold adjacent values, 2131297459 and 2131297460. No line2 field exists in this
   * table, so the value for any other line number cannot be derived from these two.
   */
  public static final int line1 = 2131297459;

  public static final int line3 = 2131297460;

  /**
   * listMode precedes list_item because uppercase 'M' (77) sorts before '_' (95). The same rule
   * puts parentPanel before parent_matrix and withText before withinBounds.
   */
  public static final int listMode = 2131297467;

  public static final int list_item = 2131297468;

  public static final int ll_reset = 2131297489;

  public static final int ll_save = 2131297491;

  public static final int ll_text = 2131297492;

  public static final int lyricBtn = 2131297517;

  public static final int masked = 2131297546;

  /**
   * The md_ fields form an unbroken block from 2131297550 to 2131297581: 32 fields, each exactly
   * one above the previous.
   */
  public static final int md_buttonDefaultNegative = 2131297550;

  public static final int md_buttonDefaultNeutral = 2131297551;

  public static final int md_buttonDefaultPositive = 2131297552;

  /**
   * Each colour letter has a triple: the bare name, then Label, then Value. A prefix sorts first
   * and 'L' precedes 'V', which fixes that order. The letters appear as A, B, G, R, so md_colorA
   * is 2131297553 and md_colorB starts the next triple at 2131297556.
   */
  public static final int md_colorA = 2131297553;

  public static final int md_colorALabel = 2131297554;

  public static final int md_colorAValue = 2131297555;

  public static final int md_colorB = 2131297556;

  public static final int md_colorBLabel = 2131297557;

  public static final int md_colorBValue = 2131297558;

  public static final int md_colorChooserCustomFrame = 2131297559;

  public static final int md_colorG = 2131297560;

  public static final int md_colorGLabel = 2131297561;

  public static final int md_colorGValue = 2131297562;

  public static final int md_colorIndicator = 2131297563;

  public static final int md_colorR = 2131297564;

  public static final int md_colorRLabel = 2131297565;

  public static final int md_colorRValue = 2131297566;

  public static final int md_content = 2131297567;

  public static final int md_contentListViewFrame = 2131297568;

  public static final int md_contentRecyclerView = 2131297569;

  public static final int md_contentScrollView = 2131297570;

  public static final int md_control = 2131297571;

  public static final int md_customViewFrame = 2131297572;

  public static final int md_grid = 2131297573;

  public static final int md_hexInput = 2131297574;

  public static final int md_icon = 2131297575;

  public static final int md_label = 2131297576;

  public static final int md_minMax = 2131297577;

  public static final int md_promptCheckbox = 2131297578;

  public static final int md_root = 2131297579;

  public static final int md_title = 2131297580;

  public static final int md_titleFrame = 2131297581;

  public static final int media_actions = 2131297582;

  public static final int message = 2131297591;

  public static final int middle = 2131297606;

  public static final int mini = 2131297607;

  public static final int month_grid = 2131297616;

  public static final int month_navigation_bar = 2131297617;

  public static final int month_navigation_fragment_toggle = 2131297618;

  public static final int month_navigation_next = 2131297619;

  public static final int month_navigation_previous = 2131297620;

  public static final int month_title = 2131297621;

  /**
   * The mtrl_ fields occupy 2131297632 to 2131297652 with no gap, 21 values for 21 fields.
   */
  public static final int mtrl_calendar_day_selector_frame = 2131297632;

  public static final int mtrl_calendar_days_of_week = 2131297633;

  public static final int mtrl_calendar_frame = 2131297634;

  public static final int mtrl_calendar_main_pane = 2131297635;

  public static final int mtrl_calendar_months = 2131297636;

  public static final int mtrl_calendar_selection_frame = 2131297637;

  public static final int mtrl_calendar_text_input_frame = 2131297638;

  public static final int mtrl_calendar_year_selector_frame = 2131297639;

  public static final int mtrl_card_checked_layer_id = 2131297640;

  public static final int mtrl_child_content_container = 2131297641;

  public static final int mtrl_internal_children_alpha_tag = 2131297642;

  public static final int mtrl_motion_snapshot_view = 2131297643;

  public static final int mtrl_picker_fullscreen = 2131297644;

  public static final int mtrl_picker_header = 2131297645;

  public static final int mtrl_picker_header_selection_text = 2131297646;

  public static final int mtrl_picker_header_title_and_selection = 2131297647;

  public static final int mtrl_picker_header_toggle = 2131297648;

  public static final int mtrl_picker_text_input_date = 2131297649;

  public static final int mtrl_picker_text_input_range_end = 2131297650;

  public static final int mtrl_picker_text_input_range_start = 2131297651;

  public static final int mtrl_picker_title_text = 2131297652;

  public static final int multiply = 2131297655;

  public static final int musicList = 2131297656;

  public static final int navigation_header_container = 2131297686;

  public static final int never = 2131297691;

  public static final int none = 2131297702;

  public static final int normal = 2131297703;

  public static final int notification_background = 2131297708;

  public static final int notification_main_column = 2131297709;

  public static final int notification_main_column_container = 2131297710;

  public static final int notifyLayout = 2131297711;

  /**
   * off is 2131297748 and on is 2131297753. Paired names such as these, checked and unchecked, or
   * visible and gone carry numbers with no fixed relation, so no value can be turned into its
   * counterpart by arithmetic.
   */
  public static final int off = 2131297748;

  public static final int on = 2131297753;

  public static final int outline = 2131297762;

  public static final int parallax = 2131297781;

  public static final int parentPanel = 2131297783;

  public static final int parent_matrix = 2131297785;

  public static final int password_toggle = 2131297787;

  public static final int phoneLayout = 2131297804;

  public static final int pin = 2131297817;

  public static final int progress = 2131297871;

  public static final int progress_circular = 2131297872;

  public static final int progress_horizontal = 2131297873;

  public static final int radio = 2131297903;

  public static final int relate_bg_2 = 2131297942;

  public static final int reset = 2131297956;

  public static final int right = 2131297966;

  public static final int right_icon = 2131297967;

  public static final int right_side = 2131297968;

  public static final int rl_cropped = 2131297973;

  public static final int rl_default_title = 2131297974;

  public static final int rl_ico = 2131297978;

  public static final int rl_title_black = 2131297993;

  public static final int rounded = 2131298004;

  public static final int row_index_key = 2131298006;

  public static final int save = 2131298015;

  public static final int save_non_transition_alpha = 2131298016;

  public static final int save_overlay_view = 2131298017;

  public static final int scale = 2131298019;

  public static final int screen = 2131298022;

  public static final int scrollIndicatorDown = 2131298027;

  public static final int scrollIndicatorUp = 2131298028;

  public static final int scrollView = 2131298029;

  public static final int scrollable = 2131298030;

  public static final int search_badge = 2131298034;

  public static final int search_bar = 2131298035;

  public static final int search_button = 2131298037;

  public static final int search_close_btn = 2131298038;

  public static final int search_edit_frame = 2131298039;

  public static final int search_go_btn = 2131298040;

  public static final int search_mag_icon = 2131298041;

  public static final int search_plate = 2131298042;

  public static final int search_src_text = 2131298043;

  public static final int search_voice_btn = 2131298044;

  public static final int select_dialog_listview = 2131298053;

  public static final int selected = 2131298056;

  /**
   * set_end comes before set_start, and tv_set_end before tv_set_start, because 'e' sorts before
   * 's'. Match start and end partners by name, not by position.
   */
  public static final int set_end = 2131298066;

  public static final int set_start = 2131298067;

  public static final int shortcut = 2131298080;

  public static final int showCustom = 2131298081;

  public static final int showHome = 2131298082;

  public static final int showTitle = 2131298083;

  public static final int slide = 2131298100;

  public static final int smallLabel = 2131298101;

  public static final int snackbar_action = 2131298102;

  public static final int snackbar_text = 2131298103;

  public static final int song_time = 2131298114;

  public static final int spacer = 2131298125;

  public static final int split_action_bar = 2131298136;

  /**
   * src_atop, src_in and src_over are consecutive, from 2131298143 to 2131298145.
   */
  public static final int src_atop = 2131298143;

  public static final int src_in = 2131298144;

  public static final int src_over = 2131298145;

  public static final int start = 2131298152;

  public static final int start_tv = 2131298155;

  public static final int startmarker = 2131298156;

  public static final int status_bar_latest_event_content = 2131298160;

  public static final int stretch = 2131298168;

  public static final int submenuarrow = 2131298169;

  public static final int submit_area = 2131298170;

  public static final int subtitle = 2131298171;

  public static final int tabMode = 2131298183;

  /**
   * The tag_ fields are not all consecutive. tag_accessibility_pane_title is 2131298205 and
   * tag_screen_reader_focusable is 2131298209, so three numbers in between belong to no field
   * here.
   */
  public static final int tag_accessibility_actions = 2131298202;

  public static final int tag_accessibility_clickable_spans = 2131298203;

  public static final int tag_accessibility_heading = 2131298204;

  public static final int tag_accessibility_pane_title = 2131298205;

  public static final int tag_screen_reader_focusable = 2131298209;

  public static final int tag_transition_group = 2131298211;

  public static final int tag_unhandled_key_event_manager = 2131298212;

  public static final int tag_unhandled_key_listeners = 2131298213;

  public static final int test_checkbox_android_button_tint = 2131298222;

  public static final int test_checkbox_app_button_tint = 2131298223;

  public static final int test_radiobutton_android_button_tint = 2131298224;

  public static final int test_radiobutton_app_button_tint = 2131298225;

  /**
   * text and text2 are adjacent at 2131298226 and 2131298227. textSpacerNoButtons then skips one
   * to 2131298229.
   */
  public static final int text = 2131298226;

  public static final int text2 = 2131298227;

  public static final int textSpacerNoButtons = 2131298229;

  public static final int textSpacerNoTitle = 2131298230;

  public static final int text_input_end_icon = 2131298235;

  public static final int text_input_start_icon = 2131298236;

  /**
   * The six textinput_ fields run consecutively from 2131298239 to 2131298244. They come after the
   * text_input_ pair at 2131298235 and 2131298236 because '_' (95) sorts before 'i' (105), so the
   * two prefixes never interleave.
   */
  public static final int textinput_counter = 2131298239;

  public static final int textinput_error = 2131298240;

  public static final int textinput_helper_text = 2131298241;

  public static final int textinput_placeholder = 2131298242;

  public static final int textinput_prefix_text = 2131298243;

  public static final int textinput_suffix_text = 2131298244;

  public static final int time = 2131298258;

  public static final int title = 2131298269;

  public static final int titleDividerNoCustom = 2131298270;

  public static final int titleEdit = 2131298271;

  public static final int title_template = 2131298277;

  public static final int top = 2131298289;

  public static final int topPanel = 2131298290;

  public static final int touch_outside = 2131298293;

  public static final int track_name = 2131298294;

  /**
   * The five transition_ fields are consecutive, from 2131298303 to 2131298307.
   */
  public static final int transition_current_scene = 2131298303;

  public static final int transition_layout_save = 2131298304;

  public static final int transition_position = 2131298305;

  public static final int transition_scene_layoutid_cache = 2131298306;

  public static final int transition_transform = 2131298307;

  /**
   * The tv_ fields spread from 2131298326 to 2131298391 with gaps of varying size; tv_end_time,
   * for example, sits 16 above tv_cancel. Only tv_set_end, tv_set_start and tv_size form a
   * consecutive run, 2131298380 to 2131298382.
   */
  public static final int tv_album = 2131298326;

  public static final int tv_artist = 2131298328;

  public static final int tv_cancel = 2131298331;

  public static final int tv_end_time = 2131298347;

  public static final int tv_path = 2131298365;

  public static final int tv_selected_length = 2131298379;

  public static final int tv_set_end = 2131298380;

  public static final int tv_set_start = 2131298381;

  public static final int tv_size = 2131298382;

  public static final int tv_start_time = 2131298387;

  public static final int tv_time = 2131298389;

  public static final int tv_title = 2131298391;

  public static final int unchecked = 2131298400;

  public static final int uniform = 2131298405;

  public static final int unlabeled = 2131298406;

  public static final int up = 2131298408;

  public static final int useLogo = 2131298412;

  public static final int view_offset_helper = 2131298435;

  public static final int visible = 2131298444;

  public static final int waveform = 2131298468;

  public static final int withText = 2131298514;

  public static final int withinBounds = 2131298515;

  public static final int wrap_content = 2131298519;

  /**
   * wv_dec, wv_min and wv_sec step by 2 (2131298521, 2131298523, 2131298525), so one number is
   * skipped between each.
   */
  public static final int wv_dec = 2131298521;

  public static final int wv_min = 2131298523;

  public static final int wv_sec = 2131298525;

  /**
   * zero_corner_chip holds the largest value, 2131298536, and BOTTOM_END at the top holds the
   * smallest, 2131296257. Every other field lies strictly between them, within a span of 2279.
   */
  public static final int zero_corner_chip = 2131298536;
}
