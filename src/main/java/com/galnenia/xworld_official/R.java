package com.galnenia.xworld_official;

public final class R
{
    public static final class attr {}
    public static final class color
    {
        public static final int GalneniaInputBackground=0x7f050000;
    }
    public static final class drawable
    {
        public static final int app_banner=0x7f020000;
        public static final int app_icon=0x7f020001;
    }
    public static final class id
    {
        public static final int galneniaInputDialogAcceptButton=0x7f070001;
        public static final int galneniaInputDialogInputText=0x7f070000;
    }
    public static final class layout
    {
        public static final int galnenia_input_dialog_layout=0x7f030000;
    }
    public static final class string
    {
        public static final int app_name=0x7f060000;
    }
    public static final class style
    {
        /** Default app theme
         */
        public static final int AppBaseTheme=0x7f040000;
        /** Input dialog theme
         */
        public static final int GalneniaInputDialog=0x7f040001;
        /** Input dialog box text box
         */
        public static final int GalneniaEditText=0x7f040002;
        /** Alert dialog
         */
        public static final int GalneniaAlertDialog=0x7f040003;
        public static final int UnityThemeSelector=0x7f040004;
    }
}
