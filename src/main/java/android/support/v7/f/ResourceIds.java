/*
 * Holds fixed integer identifiers, grouped into two nested holder classes: one for drawable
 * entries and one for string entries. There are no methods and no mutable state. Each member is a
 * public static final int set from a literal, so it is a compile-time constant that the Java
 * compiler copies into every class that names it, and it can be used as a switch case label.
 * Within each nested class the values rise strictly from first declaration to last, and every
 * drawable value lies below every string value, so no number appears twice in the file.
 */
package android.support.v7.f;

/**
 * Declared final, so it cannot be subclassed. It has only the implicit public no-argument
 * constructor, and an instance carries no data. Every value is reached statically through the
 * nested classes, for example ResourceIds.drawable.abc_vector_test. Because the constants are
 * inlined at compile time, changing a literal here does not reach classes compiled earlier until
 * they are rebuilt.
 */
public final class ResourceIds {
    /**
     * Holds 256 int constants, from 2131230726 up to 2131231233. That span covers 508 possible
     * numbers, so about half of them are unused and show up as gaps between runs. Within each run
     * the values climb by one per declaration.
     */
    public static final class drawable {
        /**
         * Starts a run of 83 constants that climbs by exactly one per line, ending at
         * abc_vector_test with 2131230808. A name's value is 2131230726 plus its zero-based
         * position in the run. For example, abc_btn_check_material is fourth, so its value is
         * 2131230726 + 3 = 2131230729.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
        public static final int abc_action_bar_item_background_material = 2131230727;
        public static final int abc_btn_borderless_material = 2131230728;
        public static final int abc_btn_check_material = 2131230729;
        /**
         * The 000 and 015 suffixes are simply part of the names. The two entries are adjacent
         * values, 2131230730 and 2131230731, and the radio pair a few lines below repeats the
         * pattern at 2131230735 and 2131230736.
         */
        public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
        public static final int abc_btn_colored_material = 2131230732;
        public static final int abc_btn_default_mtrl_shape = 2131230733;
        public static final int abc_btn_radio_material = 2131230734;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
        /**
         * The 00001 and 00012 suffixes are likewise part of the names, not counters. This pair
         * takes the next two numbers, 2131230737 and 2131230738, with no gap before or after.
         */
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
        public static final int abc_cab_background_internal_bg = 2131230739;
        public static final int abc_cab_background_top_material = 2131230740;
        public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
        public static final int abc_control_background_material = 2131230742;
        public static final int abc_dialog_material_background = 2131230743;
        public static final int abc_edit_text_material = 2131230744;
        public static final int abc_ic_ab_back_material = 2131230745;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
        public static final int abc_ic_clear_material = 2131230747;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
        public static final int abc_ic_go_search_api_material = 2131230749;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
        public static final int abc_ic_menu_overflow_material = 2131230752;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
        public static final int abc_ic_search_api_material = 2131230756;
        public static final int abc_ic_star_black_16dp = 2131230757;
        public static final int abc_ic_star_black_36dp = 2131230758;
        public static final int abc_ic_star_black_48dp = 2131230759;
        public static final int abc_ic_star_half_black_16dp = 2131230760;
        public static final int abc_ic_star_half_black_36dp = 2131230761;
        public static final int abc_ic_star_half_black_48dp = 2131230762;
        public static final int abc_ic_voice_search_api_material = 2131230763;
        public static final int abc_item_background_holo_dark = 2131230764;
        public static final int abc_item_background_holo_light = 2131230765;
        public static final int abc_list_divider_mtrl_alpha = 2131230766;
        public static final int abc_list_focused_holo = 2131230767;
        public static final int abc_list_longpressed_holo = 2131230768;
        public static final int abc_list_pressed_holo_dark = 2131230769;
        public static final int abc_list_pressed_holo_light = 2131230770;
        public static final int abc_list_selector_background_transition_holo_dark = 2131230771;
        public static final int abc_list_selector_background_transition_holo_light = 2131230772;
        public static final int abc_list_selector_disabled_holo_dark = 2131230773;
        public static final int abc_list_selector_disabled_holo_light = 2131230774;
        public static final int abc_list_selector_holo_dark = 2131230775;
        public static final int abc_list_selector_holo_light = 2131230776;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230777;
        public static final int abc_popup_background_mtrl_mult = 2131230778;
        public static final int abc_ratingbar_indicator_material = 2131230779;
        public static final int abc_ratingbar_material = 2131230780;
        public static final int abc_ratingbar_small_material = 2131230781;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230782;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230783;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230784;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131230785;
        public static final int abc_scrubber_track_mtrl_alpha = 2131230786;
        public static final int abc_seekbar_thumb_material = 2131230787;
        public static final int abc_seekbar_tick_mark_material = 2131230788;
        public static final int abc_seekbar_track_material = 2131230789;
        public static final int abc_spinner_mtrl_am_alpha = 2131230790;
        public static final int abc_spinner_textfield_background_material = 2131230791;
        public static final int abc_switch_thumb_material = 2131230792;
        public static final int abc_switch_track_mtrl_alpha = 2131230793;
        public static final int abc_tab_indicator_material = 2131230794;
        public static final int abc_tab_indicator_mtrl_alpha = 2131230795;
        public static final int abc_text_cursor_material = 2131230796;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131230797;
        public static final int abc_text_select_handle_left_mtrl_light = 2131230798;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131230799;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131230800;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131230801;
        public static final int abc_text_select_handle_right_mtrl_light = 2131230802;
        public static final int abc_textfield_activated_mtrl_alpha = 2131230803;
        public static final int abc_textfield_default_mtrl_alpha = 2131230804;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230805;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131230806;
        public static final int abc_textfield_search_material = 2131230807;
        /**
         * Ends the first run. The next declaration jumps from 2131230808 to 2131230962, leaving
         * 153 unused numbers in between that no constant in this class takes.
         */
        public static final int abc_vector_test = 2131230808;
        /**
         * The audiotrack pair takes 2131230962 and 2131230963. The dialog_close pair that follows
         * takes 2131230966 and 2131230967, skipping 2131230964 and 2131230965.
         */
        public static final int ic_audiotrack_dark = 2131230962;
        public static final int ic_audiotrack_light = 2131230963;
        public static final int ic_dialog_close_dark = 2131230966;
        public static final int ic_dialog_close_light = 2131230967;
        /**
         * Sixteen collapse entries follow the rule ic_group_collapse_NN = 2131230975 + NN, for NN
         * from 00 to 15. For example, NN 07 gives 2131230982. The run ends at 2131230990, one
         * below the first expand entry.
         */
        public static final int ic_group_collapse_00 = 2131230975;
        public static final int ic_group_collapse_01 = 2131230976;
        public static final int ic_group_collapse_02 = 2131230977;
        public static final int ic_group_collapse_03 = 2131230978;
        public static final int ic_group_collapse_04 = 2131230979;
        public static final int ic_group_collapse_05 = 2131230980;
        public static final int ic_group_collapse_06 = 2131230981;
        public static final int ic_group_collapse_07 = 2131230982;
        public static final int ic_group_collapse_08 = 2131230983;
        public static final int ic_group_collapse_09 = 2131230984;
        public static final int ic_group_collapse_10 = 2131230985;
        public static final int ic_group_collapse_11 = 2131230986;
        public static final int ic_group_collapse_12 = 2131230987;
        public static final int ic_group_collapse_13 = 2131230988;
        public static final int ic_group_collapse_14 = 2131230989;
        public static final int ic_group_collapse_15 = 2131230990;
        /**
         * Sixteen expand entries continue straight on from the collapse run, following
         * ic_group_expand_NN = 2131230991 + NN. For example, NN 12 gives 2131231003, and NN 15
         * gives 2131231006. Together the two runs fill 32 consecutive numbers.
         */
        public static final int ic_group_expand_00 = 2131230991;
        public static final int ic_group_expand_01 = 2131230992;
        public static final int ic_group_expand_02 = 2131230993;
        public static final int ic_group_expand_03 = 2131230994;
        public static final int ic_group_expand_04 = 2131230995;
        public static final int ic_group_expand_05 = 2131230996;
        public static final int ic_group_expand_06 = 2131230997;
        public static final int ic_group_expand_07 = 2131230998;
        public static final int ic_group_expand_08 = 2131230999;
        public static final int ic_group_expand_09 = 2131231000;
        public static final int ic_group_expand_10 = 2131231001;
        public static final int ic_group_expand_11 = 2131231002;
        public static final int ic_group_expand_12 = 2131231003;
        public static final int ic_group_expand_13 = 2131231004;
        public static final int ic_group_expand_14 = 2131231005;
        public static final int ic_group_expand_15 = 2131231006;
        /**
         * The pause pair takes 2131231020 and 2131231021, and the play pair takes 2131231023 and
         * 2131231024. The number 2131231022 between them is unused, so the two pairs are not one
         * contiguous block.
         */
        public static final int ic_media_pause_dark = 2131231020;
        public static final int ic_media_pause_light = 2131231021;
        public static final int ic_media_play_dark = 2131231023;
        public static final int ic_media_play_light = 2131231024;
        /**
         * Starts 46 connected entries with numbers 00 to 22, alternating dark then light. The dark
         * value is 2131231040 + 2 × NN and the light value is one more. For NN 05 this gives
         * 2131231050 and 2131231051. The run ends with 22_light at 2131231085.
         */
        public static final int ic_mr_button_connected_00_dark = 2131231040;
        public static final int ic_mr_button_connected_00_light = 2131231041;
        public static final int ic_mr_button_connected_01_dark = 2131231042;
        public static final int ic_mr_button_connected_01_light = 2131231043;
        public static final int ic_mr_button_connected_02_dark = 2131231044;
        public static final int ic_mr_button_connected_02_light = 2131231045;
        public static final int ic_mr_button_connected_03_dark = 2131231046;
        public static final int ic_mr_button_connected_03_light = 2131231047;
        public static final int ic_mr_button_connected_04_dark = 2131231048;
        public static final int ic_mr_button_connected_04_light = 2131231049;
        public static final int ic_mr_button_connected_05_dark = 2131231050;
        public static final int ic_mr_button_connected_05_light = 2131231051;
        public static final int ic_mr_button_connected_06_dark = 2131231052;
        public static final int ic_mr_button_connected_06_light = 2131231053;
        public static final int ic_mr_button_connected_07_dark = 2131231054;
        public static final int ic_mr_button_connected_07_light = 2131231055;
        public static final int ic_mr_button_connected_08_dark = 2131231056;
        public static final int ic_mr_button_connected_08_light = 2131231057;
        public static final int ic_mr_button_connected_09_dark = 2131231058;
        public static final int ic_mr_button_connected_09_light = 2131231059;
        public static final int ic_mr_button_connected_10_dark = 2131231060;
        public static final int ic_mr_button_connected_10_light = 2131231061;
        public static final int ic_mr_button_connected_11_dark = 2131231062;
        public static final int ic_mr_button_connected_11_light = 2131231063;
        public static final int ic_mr_button_connected_12_dark = 2131231064;
        public static final int ic_mr_button_connected_12_light = 2131231065;
        public static final int ic_mr_button_connected_13_dark = 2131231066;
        public static final int ic_mr_button_connected_13_light = 2131231067;
        public static final int ic_mr_button_connected_14_dark = 2131231068;
        public static final int ic_mr_button_connected_14_light = 2131231069;
        public static final int ic_mr_button_connected_15_dark = 2131231070;
        public static final int ic_mr_button_connected_15_light = 2131231071;
        public static final int ic_mr_button_connected_16_dark = 2131231072;
        public static final int ic_mr_button_connected_16_light = 2131231073;
        public static final int ic_mr_button_connected_17_dark = 2131231074;
        public static final int ic_mr_button_connected_17_light = 2131231075;
        public static final int ic_mr_button_connected_18_dark = 2131231076;
        public static final int ic_mr_button_connected_18_light = 2131231077;
        public static final int ic_mr_button_connected_19_dark = 2131231078;
        public static final int ic_mr_button_connected_19_light = 2131231079;
        public static final int ic_mr_button_connected_20_dark = 2131231080;
        public static final int ic_mr_button_connected_20_light = 2131231081;
        public static final int ic_mr_button_connected_21_dark = 2131231082;
        public static final int ic_mr_button_connected_21_light = 2131231083;
        public static final int ic_mr_button_connected_22_dark = 2131231084;
        public static final int ic_mr_button_connected_22_light = 2131231085;
        /**
         * The connecting entries continue immediately after the connected ones, with the same
         * interleaving: dark = 2131231086 + 2 × NN. For NN 22 this gives 2131231130, and the light
         * value is 2131231131. Connected and connecting together fill 92 consecutive numbers
         * starting at 2131231040.
         */
        public static final int ic_mr_button_connecting_00_dark = 2131231086;
        public static final int ic_mr_button_connecting_00_light = 2131231087;
        public static final int ic_mr_button_connecting_01_dark = 2131231088;
        public static final int ic_mr_button_connecting_01_light = 2131231089;
        public static final int ic_mr_button_connecting_02_dark = 2131231090;
        public static final int ic_mr_button_connecting_02_light = 2131231091;
        public static final int ic_mr_button_connecting_03_dark = 2131231092;
        public static final int ic_mr_button_connecting_03_light = 2131231093;
        public static final int ic_mr_button_connecting_04_dark = 2131231094;
        public static final int ic_mr_button_connecting_04_light = 2131231095;
        public static final int ic_mr_button_connecting_05_dark = 2131231096;
        public static final int ic_mr_button_connecting_05_light = 2131231097;
        public static final int ic_mr_button_connecting_06_dark = 2131231098;
        public static final int ic_mr_button_connecting_06_light = 2131231099;
        public static final int ic_mr_button_connecting_07_dark = 2131231100;
        public static final int ic_mr_button_connecting_07_light = 2131231101;
        public static final int ic_mr_button_connecting_08_dark = 2131231102;
        public static final int ic_mr_button_connecting_08_light = 2131231103;
        public static final int ic_mr_button_connecting_09_dark = 2131231104;
        public static final int ic_mr_button_connecting_09_light = 2131231105;
        public static final int ic_mr_button_connecting_10_dark = 2131231106;
        public static final int ic_mr_button_connecting_10_light = 2131231107;
        public static final int ic_mr_button_connecting_11_dark = 2131231108;
        public static final int ic_mr_button_connecting_11_light = 2131231109;
        public static final int ic_mr_button_connecting_12_dark = 2131231110;
        public static final int ic_mr_button_connecting_12_light = 2131231111;
        public static final int ic_mr_button_connecting_13_dark = 2131231112;
        public static final int ic_mr_button_connecting_13_light = 2131231113;
        public static final int ic_mr_button_connecting_14_dark = 2131231114;
        public static final int ic_mr_button_connecting_14_light = 2131231115;
        public static final int ic_mr_button_connecting_15_dark = 2131231116;
        public static final int ic_mr_button_connecting_15_light = 2131231117;
        public static final int ic_mr_button_connecting_16_dark = 2131231118;
        public static final int ic_mr_button_connecting_16_light = 2131231119;
        public static final int ic_mr_button_connecting_17_dark = 2131231120;
        public static final int ic_mr_button_connecting_17_light = 2131231121;
        public static final int ic_mr_button_connecting_18_dark = 2131231122;
        public static final int ic_mr_button_connecting_18_light = 2131231123;
        public static final int ic_mr_button_connecting_19_dark = 2131231124;
        public static final int ic_mr_button_connecting_19_light = 2131231125;
        public static final int ic_mr_button_connecting_20_dark = 2131231126;
        public static final int ic_mr_button_connecting_20_light = 2131231127;
        public static final int ic_mr_button_connecting_21_dark = 2131231128;
        public static final int ic_mr_button_connecting_21_light = 2131231129;
        public static final int ic_mr_button_connecting_22_dark = 2131231130;
        public static final int ic_mr_button_connecting_22_light = 2131231131;
        /**
         * The disabled and disconnected pairs and the single grey entry carry on without a gap up
         * to 2131231136. The whole ic_mr_button block therefore spans 97 consecutive values,
         * matching its 97 declarations.
         */
        public static final int ic_mr_button_disabled_dark = 2131231132;
        public static final int ic_mr_button_disabled_light = 2131231133;
        public static final int ic_mr_button_disconnected_dark = 2131231134;
        public static final int ic_mr_button_disconnected_light = 2131231135;
        public static final int ic_mr_button_grey = 2131231136;
        /**
         * Jumps to 2131231162, leaving 25 unused numbers after 2131231136. Here the names order
         * the group entries between speaker_dark and speaker_light, so that dark/light pair is not
         * adjacent: speaker_dark is 2131231162 and speaker_light is 2131231165. The tv pair,
         * 2131231166 and 2131231167, is adjacent.
         */
        public static final int ic_vol_type_speaker_dark = 2131231162;
        public static final int ic_vol_type_speaker_group_dark = 2131231163;
        public static final int ic_vol_type_speaker_group_light = 2131231164;
        public static final int ic_vol_type_speaker_light = 2131231165;
        public static final int ic_vol_type_tv_dark = 2131231166;
        public static final int ic_vol_type_tv_light = 2131231167;
        /**
         * The mr_ entries form 18 consecutive values, from 2131231201 to 2131231218. They have no
         * number suffix. mr_button_connected_dark, at 2131231201, is a different value from every
         * numbered ic_mr_button_connected entry, so the two families cannot be mixed up.
         */
        public static final int mr_button_connected_dark = 2131231201;
        public static final int mr_button_connected_light = 2131231202;
        public static final int mr_button_connecting_dark = 2131231203;
        public static final int mr_button_connecting_light = 2131231204;
        public static final int mr_button_dark = 2131231205;
        public static final int mr_button_light = 2131231206;
        public static final int mr_dialog_close_dark = 2131231207;
        public static final int mr_dialog_close_light = 2131231208;
        public static final int mr_dialog_material_background_dark = 2131231209;
        public static final int mr_dialog_material_background_light = 2131231210;
        /**
         * These two single constants, 2131231211 and 2131231212, are separate from the sixteen
         * numbered ic_group_collapse and sixteen ic_group_expand entries. Code that needs one of
         * the numbered ones must name it explicitly.
         */
        public static final int mr_group_collapse = 2131231211;
        public static final int mr_group_expand = 2131231212;
        public static final int mr_media_pause_dark = 2131231213;
        public static final int mr_media_pause_light = 2131231214;
        public static final int mr_media_play_dark = 2131231215;
        public static final int mr_media_play_light = 2131231216;
        public static final int mr_vol_type_audiotrack_dark = 2131231217;
        public static final int mr_vol_type_audiotrack_light = 2131231218;
        /**
         * The notification entries form 12 consecutive values, from 2131231222 to 2131231233. They
         * come after 2131231219 through 2131231221, which are unused.
         */
        public static final int notification_action_background = 2131231222;
        public static final int notification_bg = 2131231223;
        public static final int notification_bg_low = 2131231224;
        public static final int notification_bg_low_normal = 2131231225;
        public static final int notification_bg_low_pressed = 2131231226;
        public static final int notification_bg_normal = 2131231227;
        public static final int notification_bg_normal_pressed = 2131231228;
        public static final int notification_icon_background = 2131231229;
        public static final int notification_template_icon_bg = 2131231230;
        public static final int notification_template_icon_low_bg = 2131231231;
        public static final int notification_tile_bg = 2131231232;
        /**
         * Holds the largest drawable value, 2131231233. It is 589311 below the smallest string
         * value, 2131820544, so no drawable constant and string constant share a number anywhere
         * in this file.
         */
        public static final int notify_panel_notification_icon_bg = 2131231233;
    }

    /**
     * Holds 53 int constants, from 2131820544 to 2131820915. Like the drawable class, each is a
     * literal compile-time constant with a strictly increasing value, and the range lies wholly
     * above the drawable range.
     */
    public static final class string {
        /**
         * Starts a run of 31 values that climbs by one per line up to
         * abc_toolbar_collapse_description at 2131820574. Each value is 2131820544 plus its
         * zero-based position. For example, abc_search_hint is at position 22, giving 2131820566.
         */
        public static final int abc_action_bar_home_description = 2131820544;
        public static final int abc_action_bar_home_description_format = 2131820545;
        public static final int abc_action_bar_home_subtitle_description_format = 2131820546;
        public static final int abc_action_bar_up_description = 2131820547;
        public static final int abc_action_menu_overflow_description = 2131820548;
        public static final int abc_action_mode_done = 2131820549;
        public static final int abc_activity_chooser_view_see_all = 2131820550;
        public static final int abc_activitychooserview_choose_application = 2131820551;
        public static final int abc_capital_off = 2131820552;
        public static final int abc_capital_on = 2131820553;
        /**
         * The twelve font_family entries take consecutive values, from 2131820554 to 2131820565.
         * They sit inside the first run rather than in a block of their own.
         */
        public static final int abc_font_family_body_1_material = 2131820554;
        public static final int abc_font_family_body_2_material = 2131820555;
        public static final int abc_font_family_button_material = 2131820556;
        public static final int abc_font_family_caption_material = 2131820557;
        public static final int abc_font_family_display_1_material = 2131820558;
        public static final int abc_font_family_display_2_material = 2131820559;
        public static final int abc_font_family_display_3_material = 2131820560;
        public static final int abc_font_family_display_4_material = 2131820561;
        public static final int abc_font_family_headline_material = 2131820562;
        public static final int abc_font_family_menu_material = 2131820563;
        public static final int abc_font_family_subhead_material = 2131820564;
        public static final int abc_font_family_title_material = 2131820565;
        public static final int abc_search_hint = 2131820566;
        public static final int abc_searchview_description_clear = 2131820567;
        public static final int abc_searchview_description_query = 2131820568;
        public static final int abc_searchview_description_search = 2131820569;
        public static final int abc_searchview_description_submit = 2131820570;
        public static final int abc_searchview_description_voice = 2131820571;
        public static final int abc_shareactionprovider_share_with = 2131820572;
        public static final int abc_shareactionprovider_share_with_application = 2131820573;
        /**
         * Ends the first string run. The next value is 2131820806, leaving 231 unused numbers
         * between the two runs.
         */
        public static final int abc_toolbar_collapse_description = 2131820574;
        /**
         * Starts a run of 20 consecutive values, from 2131820806 up to mr_user_route_category_name
         * at 2131820825.
         */
        public static final int mr_button_content_description = 2131820806;
        public static final int mr_cast_button_connected = 2131820807;
        public static final int mr_cast_button_connecting = 2131820808;
        public static final int mr_cast_button_disconnected = 2131820809;
        public static final int mr_chooser_searching = 2131820810;
        public static final int mr_chooser_title = 2131820811;
        public static final int mr_controller_album_art = 2131820812;
        public static final int mr_controller_casting_screen = 2131820813;
        public static final int mr_controller_close_description = 2131820814;
        public static final int mr_controller_collapse_group = 2131820815;
        public static final int mr_controller_disconnect = 2131820816;
        public static final int mr_controller_expand_group = 2131820817;
        public static final int mr_controller_no_info_available = 2131820818;
        public static final int mr_controller_no_media_selected = 2131820819;
        public static final int mr_controller_pause = 2131820820;
        public static final int mr_controller_play = 2131820821;
        public static final int mr_controller_stop = 2131820822;
        public static final int mr_controller_volume_slider = 2131820823;
        public static final int mr_system_route_name = 2131820824;
        public static final int mr_user_route_category_name = 2131820825;
        /**
         * Stands alone, 71 unused numbers above 2131820825.
         */
        public static final int search_menu_title = 2131820897;
        /**
         * Holds the largest value in the file, 2131820915, 17 unused numbers above
         * search_menu_title.
         */
        public static final int status_bar_notification_info_overflow = 2131820915;
    }
}
