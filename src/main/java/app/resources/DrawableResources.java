/*
 * Holds a flat table of named int constants, one per name, with no methods, no shared state beyond
 * the constants and no call order to keep. Each value is a literal, and the values rise strictly
 * in declaration order from 2131230728 to 2131231332, so no two names share an ID. Every field is
 * a static final int set from a literal, so the Java compiler copies each value into any class
 * that reads it. Editing a number here therefore takes effect elsewhere only after those reading
 * classes are recompiled too.
 */
package app.resources;

/**
 * Only holds static constants, so callers read them as DrawableResources.name without creating an
 * instance.
 */
public final class DrawableResources {
  
  /**
   * First and lowest value in the table; each later field is larger, so source order and numeric
   * order stay the same.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230728;
  
  public static final int abc_action_bar_item_background_material = 2131230729;
  
  public static final int abc_btn_borderless_material = 2131230730;
  
  public static final int abc_btn_check_material = 2131230731;
  
  /**
   * Sits exactly one above abc_btn_check_material (2131230731 + 1 = 2131230732); the radio pair
   * further down follows the same one-apart pattern.
   */
  public static final int abc_btn_check_material_anim = 2131230732;
  
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230733;
  
  public static final int abc_btn_check_to_on_mtrl_015 = 2131230734;
  
  public static final int abc_btn_colored_material = 2131230735;
  
  public static final int abc_btn_default_mtrl_shape = 2131230736;
  
  public static final int abc_btn_radio_material = 2131230737;
  
  public static final int abc_btn_radio_material_anim = 2131230738;
  
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230739;
  
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230740;
  
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230741;
  
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230742;
  
  public static final int abc_cab_background_internal_bg = 2131230743;
  
  public static final int abc_cab_background_top_material = 2131230744;
  
  public static final int abc_cab_background_top_mtrl_alpha = 2131230745;
  
  public static final int abc_control_background_material = 2131230746;
  
  public static final int abc_dialog_material_background = 2131230747;
  
  public static final int abc_edit_text_material = 2131230748;
  
  public static final int abc_ic_ab_back_material = 2131230749;
  
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230750;
  
  public static final int abc_ic_clear_material = 2131230751;
  
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230752;
  
  public static final int abc_ic_go_search_api_material = 2131230753;
  
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230754;
  
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230755;
  
  public static final int abc_ic_menu_overflow_material = 2131230756;
  
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230757;
  
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230758;
  
  public static final int abc_ic_menu_share_mtrl_alpha = 2131230759;
  
  public static final int abc_ic_search_api_material = 2131230760;
  
  public static final int abc_ic_voice_search_api_material = 2131230761;
  
  public static final int abc_item_background_holo_dark = 2131230762;
  
  public static final int abc_item_background_holo_light = 2131230763;
  
  public static final int abc_list_divider_material = 2131230764;
  
  public static final int abc_list_divider_mtrl_alpha = 2131230765;
  
  public static final int abc_list_focused_holo = 2131230766;
  
  public static final int abc_list_longpressed_holo = 2131230767;
  
  public static final int abc_list_pressed_holo_dark = 2131230768;
  
  public static final int abc_list_pressed_holo_light = 2131230769;
  
  public static final int abc_list_selector_background_transition_holo_dark = 2131230770;
  
  public static final int abc_list_selector_background_transition_holo_light = 2131230771;
  
  public static final int abc_list_selector_disabled_holo_dark = 2131230772;
  
  public static final int abc_list_selector_disabled_holo_light = 2131230773;
  
  public static final int abc_list_selector_holo_dark = 2131230774;
  
  public static final int abc_list_selector_holo_light = 2131230775;
  
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230776;
  
  public static final int abc_popup_background_mtrl_mult = 2131230777;
  
  public static final int abc_ratingbar_indicator_material = 2131230778;
  
  public static final int abc_ratingbar_material = 2131230779;
  
  public static final int abc_ratingbar_small_material = 2131230780;
  
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230781;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230782;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230783;
  
  public static final int abc_scrubber_primary_mtrl_alpha = 2131230784;
  
  public static final int abc_scrubber_track_mtrl_alpha = 2131230785;
  
  public static final int abc_seekbar_thumb_material = 2131230786;
  
  public static final int abc_seekbar_tick_mark_material = 2131230787;
  
  public static final int abc_seekbar_track_material = 2131230788;
  
  public static final int abc_spinner_mtrl_am_alpha = 2131230789;
  
  public static final int abc_spinner_textfield_background_material = 2131230790;
  
  /**
   * Jumps from 2131230790 to 2131230793, so 2131230791 and 2131230792 match no constant here. Code
   * must look IDs up by name rather than add one to a neighbour's value;
   * abc_spinner_textfield_background_material + 1 would give 2131230791, which names nothing in
   * this table.
   */
  public static final int abc_switch_thumb_material = 2131230793;
  
  public static final int abc_switch_track_mtrl_alpha = 2131230794;
  
  public static final int abc_tab_indicator_material = 2131230795;
  
  public static final int abc_tab_indicator_mtrl_alpha = 2131230796;
  
  public static final int abc_text_cursor_material = 2131230797;
  
  /**
   * Skips from 2131230797 to 2131230801, another place where neighbours in the source are not
   * neighbours in value.
   */
  public static final int abc_textfield_activated_mtrl_alpha = 2131230801;
  
  public static final int abc_textfield_default_mtrl_alpha = 2131230802;
  
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230803;
  
  public static final int abc_textfield_search_default_mtrl_alpha = 2131230804;
  
  public static final int abc_textfield_search_material = 2131230805;
  
  public static final int abc_vector_test = 2131230806;
  
  /**
   * The values leap by 24 here, from 2131230806 to 2131230830, right after the last abc_-prefixed
   * name.
   */
  public static final int avd_hide_password = 2131230830;
  
  public static final int avd_show_password = 2131230831;
  
  /**
   * Another jump, from 2131230831 to 2131230869; the eight btn_ constants that start here then run
   * without gaps up to 2131230876.
   */
  public static final int btn_checkbox_checked_mtrl = 2131230869;
  
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230870;
  
  public static final int btn_checkbox_unchecked_mtrl = 2131230871;
  
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230872;
  
  public static final int btn_radio_off_mtrl = 2131230873;
  
  public static final int btn_radio_off_to_on_mtrl_animation = 2131230874;
  
  public static final int btn_radio_on_mtrl = 2131230875;
  
  public static final int btn_radio_on_to_off_mtrl_animation = 2131230876;
  
  /**
   * Continues at 2131230963; the five design_ entries take consecutive values through 2131230967.
   */
  public static final int design_fab_background = 2131230963;
  
  public static final int design_ic_visibility = 2131230964;
  
  public static final int design_ic_visibility_off = 2131230965;
  
  public static final int design_password_eye = 2131230966;
  
  public static final int design_snackbar_background = 2131230967;
  
  public static final int ic_clock_black_24dp = 2131231030;
  
  /**
   * 2131231031 lies between this and the previous field and belongs to no field here, so
   * ic_keyboard_black_24dp is two above ic_clock_black_24dp, not one.
   */
  public static final int ic_keyboard_black_24dp = 2131231032;
  
  public static final int ic_mtrl_checked_circle = 2131231033;
  
  public static final int ic_mtrl_chip_checked_black = 2131231034;
  
  public static final int ic_mtrl_chip_checked_circle = 2131231035;
  
  public static final int ic_mtrl_chip_close_circle = 2131231036;
  
  /**
   * Opens a run of ten material_ constants numbered 2131231215 through 2131231224 without gaps.
   */
  public static final int material_cursor_drawable = 2131231215;
  
  public static final int material_ic_calendar_black_24dp = 2131231216;
  
  public static final int material_ic_clear_black_24dp = 2131231217;
  
  public static final int material_ic_edit_black_24dp = 2131231218;
  
  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231219;
  
  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231220;
  
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231221;
  
  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231222;
  
  public static final int material_ic_menu_arrow_down_black_24dp = 2131231223;
  
  public static final int material_ic_menu_arrow_up_black_24dp = 2131231224;
  
  /**
   * Resumes at 2131231243 after skipping 18 values; the ten mtrl_ fields that start here stay
   * consecutive up to 2131231252.
   */
  public static final int mtrl_dialog_background = 2131231243;
  
  public static final int mtrl_dropdown_arrow = 2131231244;
  
  public static final int mtrl_ic_arrow_drop_down = 2131231245;
  
  public static final int mtrl_ic_arrow_drop_up = 2131231246;
  
  public static final int mtrl_ic_cancel = 2131231247;
  
  public static final int mtrl_ic_error = 2131231248;
  
  public static final int mtrl_navigation_bar_item_background = 2131231249;
  
  public static final int mtrl_popupmenu_background = 2131231250;
  
  public static final int mtrl_popupmenu_background_dark = 2131231251;
  
  public static final int mtrl_tabs_default_indicator = 2131231252;
  
  /**
   * 2131231253 is skipped, so this value is two above mtrl_tabs_default_indicator.
   */
  public static final int navigation_empty_icon = 2131231254;
  
  /**
   * The notification and notify_ entries form one run from 2131231258 to 2131231269, twelve
   * consecutive values.
   */
  public static final int notification_action_background = 2131231258;
  
  public static final int notification_bg = 2131231259;
  
  public static final int notification_bg_low = 2131231260;
  
  public static final int notification_bg_low_normal = 2131231261;
  
  public static final int notification_bg_low_pressed = 2131231262;
  
  public static final int notification_bg_normal = 2131231263;
  
  public static final int notification_bg_normal_pressed = 2131231264;
  
  public static final int notification_icon_background = 2131231265;
  
  public static final int notification_template_icon_bg = 2131231266;
  
  public static final int notification_template_icon_low_bg = 2131231267;
  
  public static final int notification_tile_bg = 2131231268;
  
  public static final int notify_panel_notification_icon_bg = 2131231269;
  
  /**
   * Jumps from 2131231269 to 2131231328, the widest gap near the end of the table.
   */
  public static final int test_custom_background = 2131231328;
  
  /**
   * 2131231329 and 2131231330 sit between this and the previous field; the two tooltip fields are
   * consecutive and end the table at its highest value.
   */
  public static final int tooltip_frame_dark = 2131231331;
  
  public static final int tooltip_frame_light = 2131231332;
}
