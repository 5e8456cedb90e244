package com.welrarix.albania;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f060021;

    public static int card_bg = 0x7f06002c;

    public static int crimson = 0x7f060031;

    public static int dark_bg = 0x7f060032;

    public static int green_oak = 0x7f060068;

    public static int light_oak = 0x7f06006b;

    public static int lime = 0x7f06006c;

    public static int oak = 0x7f0602fe;

    public static int pale = 0x7f0602ff;

    public static int pine = 0x7f060300;

    public static int walnut = 0x7f060317;
  }

  public static final class drawable {
    private drawable() {}

    public static int bar_dark = 0x7f08007a;

    public static int bar_glass = 0x7f08007b;

    public static int bg_glauk = 0x7f08007c;

    public static int btn_glass = 0x7f080081;

    public static int btn_green = 0x7f080082;

    public static int card_bg = 0x7f080087;

    public static int card_dark = 0x7f080088;

    public static int chip_out = 0x7f080089;

    public static int circle_connected = 0x7f08008a;

    public static int dot_bg = 0x7f080090;

    public static int grad_top = 0x7f0800e2;

    public static int guide_row = 0x7f0800e3;

    public static int guide_row_on = 0x7f0800e4;

    public static int ic_catchup = 0x7f0800ec;

    public static int ic_dual = 0x7f0800ef;

    public static int ic_home = 0x7f0800f0;

    public static int ic_info = 0x7f0800f1;

    public static int ic_launcher_background = 0x7f0800f3;

    public static int ic_launcher_foreground = 0x7f0800f4;

    public static int ic_live = 0x7f0800f5;

    public static int ic_vod = 0x7f0800fe;

    public static int icon_box = 0x7f0800ff;

    public static int logo_box_white = 0x7f080101;

    public static int logo_glauk = 0x7f080102;

    public static int logo_tile = 0x7f080103;

    public static int ott_box = 0x7f08014c;

    public static int panel_bg = 0x7f08014d;

    public static int pill_bg = 0x7f08014e;

    public static int pill_dark = 0x7f08014f;

    public static int progress_glass = 0x7f080150;

    public static int row_base = 0x7f080151;

    public static int tile_accent = 0x7f080153;

    public static int tile_bg = 0x7f080154;

    public static int tile_glass = 0x7f080155;

    public static int tile_ico_bg = 0x7f080156;

    public static int tile_inner = 0x7f080157;

    public static int tile_outer = 0x7f080158;

    public static int tile_soft = 0x7f080159;
  }

  public static final class id {
    private id() {}

    public static int bBack = 0x7f0a0052;

    public static int bClose = 0x7f0a0053;

    public static int bSpeed = 0x7f0a0054;

    public static int bottomBar = 0x7f0a005b;

    public static int browseMain = 0x7f0a005d;

    public static int browseTop = 0x7f0a005e;

    public static int btnBack = 0x7f0a005f;

    public static int btnCloseList = 0x7f0a0060;

    public static int btnHome = 0x7f0a0061;

    public static int btnList = 0x7f0a0062;

    public static int btnMinus = 0x7f0a0063;

    public static int btnOk = 0x7f0a0064;

    public static int btnPlus = 0x7f0a0065;

    public static int btnReturn = 0x7f0a0066;

    public static int cardRow = 0x7f0a006a;

    public static int catchupPlayer = 0x7f0a006b;

    public static int chClock = 0x7f0a0071;

    public static int chNext = 0x7f0a0072;

    public static int chNow = 0x7f0a0073;

    public static int chPanel = 0x7f0a0074;

    public static int chRows = 0x7f0a0075;

    public static int chScroll = 0x7f0a0076;

    public static int channelsCol = 0x7f0a0079;

    public static int connDot = 0x7f0a0085;

    public static int daysBox = 0x7f0a0092;

    public static int daysScroll = 0x7f0a0093;

    public static int epgBar = 0x7f0a00b9;

    public static int etServer = 0x7f0a00bb;

    public static int gCatchUp = 0x7f0a0104;

    public static int gDual = 0x7f0a0105;

    public static int gInfo = 0x7f0a0106;

    public static int gLive = 0x7f0a0107;

    public static int gVod = 0x7f0a0108;

    public static int ggBack = 0x7f0a0109;

    public static int ggVideoBox = 0x7f0a010a;

    public static int guide = 0x7f0a0113;

    public static int icoCatchUp = 0x7f0a011a;

    public static int icoDual = 0x7f0a011b;

    public static int icoInfo = 0x7f0a011c;

    public static int icoLive = 0x7f0a011d;

    public static int icoVod = 0x7f0a011e;

    public static int infoBar = 0x7f0a0127;

    public static int ivBg = 0x7f0a012d;

    public static int ivHomeIco = 0x7f0a012e;

    public static int ivIcoCatchUp = 0x7f0a012f;

    public static int ivIcoDual = 0x7f0a0130;

    public static int ivIcoInfo = 0x7f0a0131;

    public static int ivIcoLive = 0x7f0a0132;

    public static int ivIcoVod = 0x7f0a0133;

    public static int ivLogo = 0x7f0a0134;

    public static int ivPlaceholder = 0x7f0a0135;

    public static int ivPoster = 0x7f0a0136;

    public static int ivSplash = 0x7f0a0137;

    public static int ivTopIco = 0x7f0a0138;

    public static int lblCatchUp = 0x7f0a013d;

    public static int lblDual = 0x7f0a013e;

    public static int lblInfo = 0x7f0a013f;

    public static int lblLive = 0x7f0a0140;

    public static int lblNext = 0x7f0a0141;

    public static int lblNow = 0x7f0a0142;

    public static int lblVod = 0x7f0a0143;

    public static int lvGuide = 0x7f0a014c;

    public static int muteL = 0x7f0a018a;

    public static int muteR = 0x7f0a018b;

    public static int nmL = 0x7f0a0194;

    public static int nmR = 0x7f0a0195;

    public static int pickL = 0x7f0a01ba;

    public static int pickR = 0x7f0a01bb;

    public static int playerBox = 0x7f0a01bd;

    public static int playerView = 0x7f0a01be;

    public static int previewContainer = 0x7f0a01c3;

    public static int previewPlaceholder = 0x7f0a01c4;

    public static int previewPlayer = 0x7f0a01c5;

    public static int progressBar = 0x7f0a01c6;

    public static int pv = 0x7f0a01c9;

    public static int pv2 = 0x7f0a01ca;

    public static int pvL = 0x7f0a01cb;

    public static int pvR = 0x7f0a01cc;

    public static int rowBg = 0x7f0a01d7;

    public static int spPlayer = 0x7f0a01fb;

    public static int topBar = 0x7f0a0239;

    public static int tvBrand = 0x7f0a0247;

    public static int tvCat = 0x7f0a0248;

    public static int tvChannelsHdr = 0x7f0a0249;

    public static int tvClock = 0x7f0a024a;

    public static int tvConn = 0x7f0a024b;

    public static int tvCuTitle = 0x7f0a024c;

    public static int tvCur = 0x7f0a024d;

    public static int tvDate = 0x7f0a024e;

    public static int tvDays = 0x7f0a024f;

    public static int tvDev = 0x7f0a0250;

    public static int tvDevice = 0x7f0a0251;

    public static int tvEnds = 0x7f0a0252;

    public static int tvEpgNext = 0x7f0a0253;

    public static int tvEpgNextTime = 0x7f0a0254;

    public static int tvEpgNowLine = 0x7f0a0255;

    public static int tvEpgTime = 0x7f0a0256;

    public static int tvGClock = 0x7f0a0257;

    public static int tvGDate = 0x7f0a0258;

    public static int tvGNext = 0x7f0a0259;

    public static int tvGNow = 0x7f0a025a;

    public static int tvMail = 0x7f0a025b;

    public static int tvMbps = 0x7f0a025c;

    public static int tvMsg = 0x7f0a025d;

    public static int tvName = 0x7f0a025e;

    public static int tvNo = 0x7f0a025f;

    public static int tvNum = 0x7f0a0260;

    public static int tvOnAir = 0x7f0a0261;

    public static int tvPct = 0x7f0a0262;

    public static int tvPhone = 0x7f0a0263;

    public static int tvPlaceholder = 0x7f0a0264;

    public static int tvPlan = 0x7f0a0265;

    public static int tvPreviewName = 0x7f0a0266;

    public static int tvRate = 0x7f0a0267;

    public static int tvSecs = 0x7f0a0268;

    public static int tvServer = 0x7f0a0269;

    public static int tvSub = 0x7f0a026a;

    public static int tvTimeLabel = 0x7f0a026b;

    public static int tvTitle = 0x7f0a026c;

    public static int tvVer = 0x7f0a026d;

    public static int videoHost = 0x7f0a0273;

    public static int vodRows = 0x7f0a027c;
  }

  public static final class layout {
    private layout() {}

    public static int activity_catchup = 0x7f0d001c;

    public static int activity_dual = 0x7f0d001d;

    public static int activity_home = 0x7f0d001e;

    public static int activity_home1 = 0x7f0d001f;

    public static int activity_info = 0x7f0d0020;

    public static int activity_live = 0x7f0d0021;

    public static int activity_player = 0x7f0d0022;

    public static int activity_settings = 0x7f0d0023;

    public static int activity_splash = 0x7f0d0024;

    public static int activity_vod = 0x7f0d0025;

    public static int dialog_server = 0x7f0d0036;

    public static int item_channel = 0x7f0d0043;

    public static int item_guide = 0x7f0d0044;

    public static int item_vod = 0x7f0d0045;

    public static int item_vodcard = 0x7f0d0046;

    public static int layout_large_land = 0x7f0d0047;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0f0000;

    public static int ic_launcher_round = 0x7f0f0001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f11001c;
  }

  public static final class style {
    private style() {}

    public static int Theme_WELRARIX = 0x7f12024c;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f140000;

    public static int data_extraction_rules = 0x7f140001;

    public static int file_paths = 0x7f140002;
  }
}
