package dolphin.tools;

public final class R {
	public static final class style {
		public static final int NumberProgressBar_Beauty_Red =  0x7f060005;
		public static final int NumberProgressBar_Default =  0x7f060006;
		public static final int NumberProgressBar_Fix_Download =  0x7f060007;
		public static final int NumberProgressBar_Funny_Orange =  0x7f060008;
		public static final int NumberProgressBar_Grace_Yellow =  0x7f060009;
		public static final int NumberProgressBar_Passing_Green =  0x7f06000a;
		public static final int NumberProgressBar_Relax_Blue =  0x7f06000b;
		public static final int NumberProgressBar_Twinkle_Night =  0x7f06000c;
		public static final int NumberProgressBar_Warning_Red =  0x7f06000d;
	}
	
	public static final class id {
	    public static final int invisible =  0x7f0b0000;
	    public static final int visible =  0x7f0b0001;
	}
	
	public static final class styleable {
		 public static final int[] NumberProgressBar ={
	        0x7f010005, 0x7f010006, 0x7f010007,
	        0x7f010008, 0x7f010009, 0x7f01000a,
	        0x7f01000b, 0x7f01000c, 0x7f01000d,
	        0x7f01000e
	    };
		 
		 public static final int NumberProgressBar_max = 1;
		 public static final int NumberProgressBar_progress = 0;
		 public static final int NumberProgressBar_progress_reached_bar_height = 4;
		 public static final int NumberProgressBar_progress_reached_color = 3;
		 public static final int NumberProgressBar_progress_text_color = 7;
		 public static final int NumberProgressBar_progress_text_offset = 8;
	     public static final int NumberProgressBar_progress_text_size = 6;
		 public static final int NumberProgressBar_progress_text_visibility = 9;
		 public static final int NumberProgressBar_progress_unreached_bar_height = 5;
		 public static final int NumberProgressBar_progress_unreached_color = 2;

		public static final int[] ProgressBar = {
			0x7f01000f, 0x7f010010, 0x7f010011
		};
		
		 public static final int ProgressBar_haloRadius = 2;
		 public static final int ProgressBar_maxProgress = 0;
		 public static final int ProgressBar_trackWidth = 1;
		public static final int Themes_numberProgressBarStyle = 0;
		 public static final int[] Themes = {
		        0x7f01001a
		    };
	}

    public static final class attr {
        public static final int max = 0x7f010006;
        public static final int progress = 0x7f010005;
        public static final int progress_reached_color = 0x7f010008;
        public static final int progress_reached_bar_height = 0x7f010009;
        public static final int progress_text_color = 0x7f01000c;
        public static final int progress_unreached_bar_height = 0x7f01000a;
        public static final int progress_unreached_color = 0x7f010007;
        public static final int progress_text_offset = 0x7f01000d;
        public static final int trackWidth = 0x7f010010;
        public static final int progress_text_size = 0x7f01000b;
        public static final int maxProgress = 0x7f01000f;
        public static final int progress_text_visibility = 0x7f01000e;
        public static final int haloRadius = 0x7f010011;
        public static final int numberProgressBarStyle = 0x7f01001a;

    }
    
    
    public static final class string {
        public static final int app_name = 0x7f050068;
    }
}
