/*
 * Maps resolution names to the integer indices that ResolutionInfo.getIndex reports and groups
 * those indices by size band. It also holds per-tier resolution tables and a frame-rate table.
 * ChannelStreamAbilityInfo.isSupportQuality matches sub-stream indices against the group
 * predicates, and ResolutionInfo reads frameDictionary to turn frame-rate indices into rates.
 * Every member is static.
 */
package com.Ixmetia.i7_MVSHD.codeconfigure;

public class CodeDictionary {

	/**
	 * Index values are not contiguous: 5, 7 to 11, 14, 15, 25 and 26 have no name here.
	 */
	public static final int DCIF = 0;
	public static final int CIF = 1;
	public static final int QCIF = 2;
	public static final int V_4CIF = 3;
	public static final int V_2CIF = 4;

	public static final int QVGA = 6;
	public static final int V_384_288 = 12;
	public static final int V_576_576 = 13;
	public static final int V_480_480 = 36;

	/**
	 *  以下是720P,1080P系列
	 */
	public static final int VGA = 16;
	public static final int UXGA = 17;
	public static final int SVGA = 18;
	public static final int HD720P = 19;
	public static final int XVGA = 20;
	public static final int HD900p = 21;
	public static final int SXGAp = 22;
	public static final int V_1536_1536 = 23;
	public static final int V_1920_1920 = 24;
	public static final int V_1920_1080 = 27;
	public static final int V_2560_1920 = 28;
	public static final int V_1600_304 = 29;
	public static final int V_2048_1536 = 30;
	public static final int V_2448_2048 = 31;
	public static final int V_2448_1200 = 32;
	public static final int V_2448_800 = 33;
	public static final int XGA = 34;
	public static final int SXGA = 35;
	public static final int V_1080i = 37;

	public static final int Auto = 255;
	
	/**
	 * Each row starts with a resolution index followed by three integers; this table has 28 rows,
	 * one for every named index except Auto.
	 */
	public static int[][] quality1MainStreamDictionary =   {		//第一档主码流
															   {QCIF,			0, 19, 15},
															   {QVGA,			0, 19, 15},
															   {CIF,			0, 19, 15},
															   {V_384_288,		0, 19, 15},
															   {DCIF,			0, 19, 15},
															   {V_2CIF,			0, 19, 15},
															   {V_480_480,		0, 19, 15},
															   {VGA,			0, 19, 15},
															   {V_576_576,		0, 19, 15},
															   {V_4CIF,			0, 19, 15},
															   {SVGA,			14, 21, 17},
															   {V_1600_304,		14, 21, 17},
															   {XGA,			14, 21, 17},
															   {HD720P,			10, 20, 10},
															   {XVGA,			8, 21, 17},
															   {SXGAp,			8, 21, 17},
															   {SXGA,			8, 21, 17},
															   {HD900p,			8, 21, 17},
															   {UXGA,			8, 21, 17},
															   {V_2448_800,		8, 21, 17},
															   {V_1920_1080,	7, 21, 17},
															   {V_1080i,		6, 21, 17},
															   {V_1536_1536,	6, 21, 17},
															   {V_2448_1200,	6, 21, 17},
															   {V_2048_1536,	6, 21, 17},
															   {V_1920_1920,	6, 21, 17},
															   {V_2560_1920,	6, 21, 17},
															   {V_2448_2048,	6, 21, 17}
													};

	/**
	 * The second-tier main and sub tables hold the same eight rows, and their resolutions are
	 * exactly the set isCIFto4CIF accepts, in the same order.
	 */
	public static int[][] quality2MainStreamDictionary =   {		//第二档主码流
															   {CIF,			0, 11, 11},
															   {V_384_288,		0, 11, 11},
															   {DCIF,			0, 19, 15},
															   {V_2CIF,			0, 19, 15},
															   {V_480_480,		0, 19, 15},
															   {VGA,			0, 19, 15},
															   {V_576_576,		0, 19, 15},
															   {V_4CIF,			0, 19, 15}
	};

	public static int[][] quality2SubStreamDictionary = {
															   {CIF,			0, 11, 11},
															   {V_384_288,		0, 11, 11},
															   {DCIF,			0, 19, 15},
															   {V_2CIF,			0, 19, 15},
															   {V_480_480,		0, 19, 15},
															   {VGA,			0, 19, 15},
															   {V_576_576,		0, 19, 15},
															   {V_4CIF,			0, 19, 15}
																		};

	/**
	 * Both third-tier tables hold the same three rows, covering exactly the indices isQCIFtoCIF
	 * accepts.
	 */
	public static int[][] quality3MainStreamDictionary = {
															   {QCIF,			0, 7, 7},
															   {QVGA,			0, 11, 11},
															   {CIF,			0, 11, 11}
																};

	public static int[][] quality3SubStreamDictionary =  {
															   {QCIF,			0, 7, 7},
															   {QVGA,			0, 11, 11},
															   {CIF,			0, 11, 11}
																};

	/**
	 * isSupportQuality uses this group for the balance level; V_4CIF also passes isLarge4CIF, so
	 * the two groups overlap.
	 */
	public static boolean isCIFto4CIF(int index)
	{
		return ( index == CIF || index == V_384_288 || index == DCIF || index == V_2CIF || index == V_480_480 || 
				 index == VGA || index == V_576_576|| index == V_4CIF);
	}
	
	public static boolean isQCIFtoCIF(int index)
	{
		return (index == QVGA || index == QCIF || index == CIF);
	}
	
	public static boolean isLarge4CIF(int index)
	{
		return (index == V_4CIF || index == SVGA || index == V_1600_304 || index == XGA  || index == HD720P || 
				index == XVGA   || index == SXGAp || index == HD900p    || index == UXGA || index == V_2448_800 || 
				index == V_1920_1080 || index == V_1080i || index == V_1536_1536 || index == V_2448_1200 ||  index == V_2048_1536 || 
				index == V_1920_1920 || index == V_2560_1920 || index == V_2448_2048);
	}
	
	/**
	 * Row i holds {i, rate}, and ResolutionInfo.rate reads column 1 by position, so rows must stay
	 * in index order. Rates do not rise with the index: row 13 is 20 and row 14 is 15, so
	 * frame-rate indices must be compared through this table, not numerically. Row 0 holds 25, and
	 * ResolutionInfo treats index 0 as full frame rate.
	 */
	public static double[][] frameDictionary = { 
			 {0, 25},					//25
			 {1, 1/16.0},				//1/16
			 {2, 1/8.0},				//1/8
			 {3, 1/4.0},				//1/4
			 {4, 0.5},					//1/2
			 {5, 1}, 					//1
			 {6, 2}, 					//2
			 {7, 4}, 					//4
			 {8, 6},					//6
			 {9, 8},					//8
			 {10, 10},					//10
			 {11, 12},					//12
			 {12, 16}, 					//16
			 {13, 20},					//20	
			 {14, 15},					//15
			 {15, 18}, 					//18	
			 {16, 22},					//22	
		    };
}
