package dating.messenger.bc;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int colorAccent = 2131034163;
        public static int colorPrimary = 2131034164;
        public static int colorPrimaryDark = 2131034165;

        public static int colorTheme = 2131034166;
    }

    public static final class dimen {
        private dimen() {
        }


        public static int activity_horizontal_margin = 2131099729;

        public static int activity_vertical_margin = 2131099730;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int bg_main = 2131165263;

        public static int ic_chat_black_24dp = 2131165318;

        public static int ic_collections_black_24dp = 2131165319;

        public static int ic_favorite_black_24dp = 2131165320;

        public static int ic_launcher_background = 2131165321;

        public static int ic_launcher_foreground = 2131165322;

        public static int ic_mail_outline_black_24dp = 2131165323;

        public static int ic_plus_one_black_24dp = 2131165324;

        public static int ic_power_settings_new_black_24dp = 2131165325;

        public static int ic_stat_name = 2131165326;

        public static int ic_thumb_up_black_24dp = 2131165327;

        public static int ic_visibility_black_24dp = 2131165328;
    }

    public static final class font {
        private font() {
        }

        public static int consolas = 2131230720;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131558400;

        public static int ic_launcher_round = 2131558401;
    }

    public static final class string {
        private string() {
        }

        public static int alert_conn = 2131689499;

        public static int alert_conn_ticker = 2131689500;

        public static int alert_deco = 2131689501;

        public static int alert_non = 2131689502;

        public static int alert_oui = 2131689503;

        public static int alert_want_deco = 2131689504;

        public static int alert_want_deco_confirm = 2131689505;

        public static int app_name = 2131689507;

        public static int app_url = 2131689508;

        public static int dir_error = 2131689557;

        public static int facebook_app_id = 2131689558;

        public static int facebook_client_token = 2131689559;

        public static int fb_login_protocol_scheme = 2131689560;

        public static int gps_title = 2131689561;

        public static int gps_txt = 2131689562;

        public static int loading = 2131689563;

        public static int no_client_email = 2131689564;

        public static int notif_chat = 2131689565;

        public static int notif_chat_desc = 2131689566;

        public static int notif_conn = 2131689567;

        public static int notif_conn_desc = 2131689568;

        public static int notif_crac = 2131689569;

        public static int notif_crac_desc = 2131689570;

        public static int notif_interet = 2131689571;

        public static int notif_interet_desc = 2131689572;

        public static int notif_invit = 2131689573;

        public static int notif_invit_desc = 2131689574;

        public static int notif_msg = 2131689575;

        public static int notif_msg_desc = 2131689576;

        public static int notif_partage = 2131689577;

        public static int notif_partage_desc = 2131689578;

        public static int notif_partagea = 2131689579;

        public static int notif_partagea_desc = 2131689580;

        public static int notif_visite = 2131689581;

        public static int notif_visite_desc = 2131689582;

        public static int offline = 2131689583;

        public static int restart = 2131689584;

        public static int select_image = 2131689586;

        public static int select_video = 2131689587;

        public static int send_email = 2131689588;
    }

    public static final class style {
        private style() {
        }

        public static int AppTheme = 2131755013;

        public static int AppTransparent = 2131755014;
    }
}
