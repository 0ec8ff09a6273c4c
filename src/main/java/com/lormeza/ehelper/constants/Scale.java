/*
 * Holds the design-pixel numbers that screens hand to DeviceSizeUtil, grouped by the screen they
 * size. For example, CreditsDetailActivity passes ItemNormalH to setHeight and ItemNormalMT to
 * setMargins. The fields are plain static ints, so code reads their current values when it lays
 * out a view.
 */
package com.lormeza.ehelper.constants;

import com.zhy.android.screenscale.BaseScale;

/**
 * Layout sizes in design pixels for a screen 1080 wide (BaseScale.HSPMW); DeviceSizeUtil scales
 * them to the device. Suffixes: W width, H height, P padding, M margin, L/R/T/B the sides.
 */
public class Scale extends BaseScale {

    /* title bar and main screen */
    public static int TitleBarH = 144;
    /**
     * HSTitleBar has the same value as TitleBarH, 144.
     */
    public static int HSTitleBar = 144;
    public static int HSStripPerTabHomeW = 240;
    public static int HSStripIndicatorH = 6;
    /**
     * TitleBarScreenConfirmPR is the right padding of the confirm action in the title bar.
     */
    public static int TitleBarScreenConfirmPR = 40;
    public static int GradeToastH = 420;

    /* splash */
    public static int SpalshTitleH = 520;
    public static int SpalshTitlePT = 360;
    public static int CompanyMB = 60;

    /* common paddings */
    public static int NormalPLR = 40;
    /**
     * The common side paddings are all 40, the same as NormalPLR.
     */
    public static int NormalListItemPLR = 40;
    public static int LinePaddingH = 2;
    public static int LinePaddingPLR = 40;
    public static int ListPaddingH = 30;

    /* buttons and edit fields */
    public static int BtnCustomThemePLR = 40;
    /**
     * Buttons, edit fields and the filter confirm bar all share a height of 130.
     */
    public static int BtnCustomThemeH = 130;
    public static int NormalButtonMT = 60;
    public static int NormalEdtFirstMT = 40;
    public static int NormalEdtBetweenMT = 30;
    public static int NormalEdtMLR = 40;
    public static int EdtCustomH = 130;
    public static int EdtCustomPL = 30;
    public static int EditActionMR = 10;
    public static int EditActionPLR = 20;
    public static int EditActionPTB = 20;
    /**
     * ForgotPasswordCaptchaW is the width of the captcha control on the forgot-password screen.
     */
    public static int ForgotPasswordCaptchaW = 320;

    /* login and register */
    public static int LoginForgotPasswordMT = 40;
    public static int LoginForgotPasswordMR = 40;
    public static int RegisterBtnMT = 40;

    /* password screens */
    public static int PasswordResetToastPL = 40;
    public static int PasswordResetToastPT = 30;
    public static int PasswordResetNewMT = 30;
    public static int ChangePasswordFirstToastTopPLR = 40;
    public static int ChangePasswordFirstToastTopPTB = 30;

    /* change mobile */
    public static int ChangeMobileToastH = 110;
    public static int ChangeMobileToastML = 40;
    public static int ChangeMobileToastMR = 40;

    /* comments */
    public static int CommentsContentH = 500;
    public static int CommentsContentPL = 40;
    public static int CommentsContentPT = 30;
    public static int CommentsContentPR = 40;
    public static int CommentsSizeLimitH = 90;
    public static int CommentsSizeLimitPR = 40;

    /* items */
    public static int ItemNormalH = 140;
    public static int ItemNormaNamePR = 30;
    public static int ItemNormalMT = 30;
    public static int ItemNormalFeedBackMT = 30;

    /* user info */
    public static int UserInfoLoginH = 300;
    /**
     * UserInfoAvatarWH is used for both the width and the height of the avatar, 180 each.
     */
    public static int UserInfoAvatarWH = 180;
    public static int UserInfoAvatarP = 40;
    public static int UserInfoNickNamePT = 20;

    /* homework list */
    public static int HomeWorkTestTaskTypeH = 100;
    public static int HomeWorkTestTaskTypeNameMT = 10;
    public static int HomeWorkTestTaskTypeNameMR = 10;
    public static int HomeWorkListHeaderH = 100;
    public static int HomeWorkListHeaderPB = 10;
    public static int HomeWorkListHeaderYearPL = 10;
    public static int HomeWorkListBottomH = 90;
    public static int HomeWorkListDateH = 90;
    public static int HomeWorkListNamePTB = 20;
    public static int HomeWorkSubmittedStatusMR = 30;

    /* homework image grids: 3 columns of 320 with 30 between and 30 at the sides */
    public static int HomeworkImageGridPLR = 30;
    /**
     * The image grid fills the width exactly: 3 items of 320 give 960, two gaps of 30 give 60 and
     * the two sides of 30 give 60, for 960 + 60 + 60 = 1080.
     */
    public static int HomeworkImageGridPTB = 30;
    public static int HomeworkImageGridHoriSpacing = 30;
    public static int HomeworkImageGridVerSpacing = 30;
    public static int HomeworkImageItemWH = 320;
    public static int HomeworkImagePageNumH = 70;
    public static int HomeworkImageUnprocessedW = 200;
    public static int HomeworkImageUnprocessedH = 70;
    public static int HomeworkImageCloseWH = 70;
    public static int HomeworkImageResourceWH = 90;

    /* submit screens */
    public static int SubmitHomeworkGalleyTakingMT = 2;
    public static int SubmitHomeworkGalleyTakingMB = 20;

    /* correction choice */
    public static int ChoiceTitleH = 120;
    public static int ChoiceTitleAllRightHeight = 80;
    public static int ChoiceTitleAllRightMLR = 30;
    public static int ChoiceTitleAllRightMTB = 20;
    public static int ChoiceTitleLeftPT = 20;
    /**
     * ChoiceItemWTwo is the item width when the choices sit two to a row: 2 × 490 = 980 of the
     * 1080.
     */
    public static int ChoiceItemWTwo = 490;

    /* report */
    public static int ReportItemH = 120;
    public static int ReportFailReasonPadding = 20;

    /* filter screen: course grids of 4 (or 3) columns */
    public static int PopupScreenConfirmH = 130;
    /**
     * The filter confirm bar shares its height of 130 with the buttons.
     */
    public static int PopupScreenConfirmPLR = 40;
    public static int PopupScreenTitlePL = 40;
    public static int PopupScreenTitlePT = 40;
    public static int PopupScreenTitlePB = 20;
    /**
     * Course grids also fill the width exactly. With four columns: 4 × 235 = 940, plus three gaps
     * of 20 = 60, plus the sides of 40 + 40 = 80, totals 1080. With three columns: 3 × 320 = 960,
     * plus 40 for the gaps, plus 80 for the sides, totals 1080.
     */
    public static int PopupScreenCourseGridPLR = 40;
    public static int PopupScreenCourseGridPT = 20;
    public static int PopupScreenCourseGridPB = 20;
    public static int PopupScreenCourseGridHoriSpacing = 20;
    public static int PopupScreenCourseGridVerSpacing = 20;
    public static int PopupScreenCourseItemW = 320;
    public static int PopupScreenCourseItemWFour = 235;
    public static int PopupScreenCourseItemH = 100;
    public static int ScreenTitlePT = 40;
    public static int ScreenCourseGridPT = 20;
    public static int ScreenFirstPT = 20;
    public static int ScreenDeadlinePTB = 30;
    public static int ScreenSubmitNamePL = 40;

    /* messages */
    public static int MessageItemH = 200;
    /**
     * MessageItemDatePL and MessageItemDatePR are the left and right paddings of the date in a
     * message row; MessageItemH sets that row's height.
     */
    public static int MessageItemDatePL = 20;
    public static int MessageItemDatePR = 40;

    /* gallery */
    public static int HSSelectedCount = 240;
    /**
     * HSSelectedIconWH is used for both sides of a selected-picture icon, 180 each.
     */
    public static int HSSelectedIconWH = 180;
    public static int HSSelectedRightIconWH = 70;
    public static int HSSelectedRightIconP = 10;

    /* page adjust */
    public static int PageAdjustRotatePLR = 40;
    /**
     * PageAdjustRotatePTB is the top and bottom padding of the page-adjust rotate control;
     * PageAdjustRotatePLR is its left and right padding.
     */
    public static int PageAdjustRotatePTB = 20;
    public static int PageAdjustRotateTextPL = 10;
}
