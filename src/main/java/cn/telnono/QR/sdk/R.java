package cn.telnono.QR.sdk;

public final class R {
	public static final class attr {
		public static final int bgColor=0x7f030042;
		public static final int bgCorner=0x7f030043;
		public static final int bgSize=0x7f030044;
		public static final int divisionLineColor=0x7f0300be;
		public static final int divisionLineSize=0x7f0300bf;
		public static final int passwordColor=0x7f03016d;
		public static final int passwordNumber=0x7f03016e;
		public static final int passwordRadius=0x7f03016f;
	}
	public static final class color {
		public static final int colorAccent=0x7f05002e;
		public static final int colorPrimary=0x7f05002f;
		public static final int colorPrimaryDark=0x7f050030;
		public static final int password_black=0x7f050075;
		public static final int password_line_gray=0x7f050076;
		public static final int red=0x7f05007f;
		public static final int test=0x7f05008c;
		public static final int white=0x7f05008f;
	}
	public static final class dimen {
		public static final int line_height=0x7f060095;
		public static final int password_blank_height=0x7f0600db;
		public static final int password_blank_height_big=0x7f0600dc;
		public static final int password_edittext_height=0x7f0600dd;
		public static final int password_padding_horizontal=0x7f0600de;
		public static final int password_text_size=0x7f0600df;
		public static final int password_title_size=0x7f0600e0;
	}
	public static final class id {
		public static final int gv=0x7f08007e;
		public static final int new_pin=0x7f0800cd;
		public static final int old_pin=0x7f0800d3;
		public static final int pay_password=0x7f0800db;
		public static final int tv=0x7f080130;
		public static final int tv1=0x7f080131;
		public static final int tv2=0x7f080132;
		public static final int tv3=0x7f080133;
		public static final int tv4=0x7f080134;
		public static final int tv5=0x7f080135;
		public static final int tv6=0x7f080136;
		public static final int tv7=0x7f080137;
		public static final int tv8=0x7f080138;
		public static final int tv9=0x7f080139;
		public static final int tv_del=0x7f08013a;
		public static final int tv_return=0x7f08013b;
		public static final int tv_title=0x7f08013c;
	}
	public static final class layout {
		public static final int dialog_change_pin=0x7f0b0030;
		public static final int dialog_pay_pwd=0x7f0b0031;
		public static final int item_single_text=0x7f0b0039;
	}
	public static final class style {
		public static final int mydialog=0x7f0e020c;
	}
	public static final class styleable {
		/** Attributes that can be used with a InPutPinEditText.
	   <p>Includes the following attributes:</p>
	   <table>
	   <colgroup align="left" />
	   <colgroup align="left" />
	   <tr><th>Attribute</th><th>Description</th></tr>
	   <tr><td><code>{@link #InPutPinEditText_bgColor cn.telnono.QR.sdk:bgColor}</code></td><td></td></tr>
	   <tr><td><code>{@link #InPutPinEditText_bgCorner cn.telnono.QR.sdk:bgCorner}</code></td><td></td></tr>
	   <tr><td><code>{@link #InPutPinEditText_bgSize cn.telnono.QR.sdk:bgSize}</code></td><td></td></tr>
	   <tr><td><code>{@link #InPutPinEditText_divisionLineColor cn.telnono.QR.sdk:divisionLineColor}</code></td><td></td></tr>
	   <tr><td><code>{@link #InPutPinEditText_divisionLineSize cn.telnono.QR.sdk:divisionLineSize}</code></td><td></td></tr>
	   <tr><td><code>{@link #InPutPinEditText_passwordColor cn.telnono.QR.sdk:passwordColor}</code></td><td></td></tr>
	   <tr><td><code>{@link #InPutPinEditText_passwordNumber cn.telnono.QR.sdk:passwordNumber}</code></td><td></td></tr>
	   <tr><td><code>{@link #InPutPinEditText_passwordRadius cn.telnono.QR.sdk:passwordRadius}</code></td><td></td></tr>
	   </table>
	   @see #InPutPinEditText_bgColor
	   @see #InPutPinEditText_bgCorner
	   @see #InPutPinEditText_bgSize
	   @see #InPutPinEditText_divisionLineColor
	   @see #InPutPinEditText_divisionLineSize
	   @see #InPutPinEditText_passwordColor
	   @see #InPutPinEditText_passwordNumber
	   @see #InPutPinEditText_passwordRadius
	 */
		public static final int[] InPutPinEditText={
			0x7f030042, 0x7f030043, 0x7f030044, 0x7f0300be,
			0x7f0300bf, 0x7f03016d, 0x7f03016e, 0x7f03016f
		};
		/**
		  <p>This symbol is the offset where the {@link cn.telnono.QR.sdk.R.attr#bgColor}
		  attribute's value can be found in the {@link #InPutPinEditText} array.
		  @attr name cn.telnono.QR.sdk:bgColor
		  */
		public static final int InPutPinEditText_bgColor = 0;
		/**
		  <p>This symbol is the offset where the {@link cn.telnono.QR.sdk.R.attr#bgCorner}
		  attribute's value can be found in the {@link #InPutPinEditText} array.
		  @attr name cn.telnono.QR.sdk:bgCorner
		  */
		public static final int InPutPinEditText_bgCorner = 1;
		/**
		  <p>This symbol is the offset where the {@link cn.telnono.QR.sdk.R.attr#bgSize}
		  attribute's value can be found in the {@link #InPutPinEditText} array.
		  @attr name cn.telnono.QR.sdk:bgSize
		  */
		public static final int InPutPinEditText_bgSize = 2;
		/**
		  <p>This symbol is the offset where the {@link cn.telnono.QR.sdk.R.attr#divisionLineColor}
		  attribute's value can be found in the {@link #InPutPinEditText} array.
		  @attr name cn.telnono.QR.sdk:divisionLineColor
		  */
		public static final int InPutPinEditText_divisionLineColor = 3;
		/**
		  <p>This symbol is the offset where the {@link cn.telnono.QR.sdk.R.attr#divisionLineSize}
		  attribute's value can be found in the {@link #InPutPinEditText} array.
		  @attr name cn.telnono.QR.sdk:divisionLineSize
		  */
		public static final int InPutPinEditText_divisionLineSize = 4;
		/**
		  <p>This symbol is the offset where the {@link cn.telnono.QR.sdk.R.attr#passwordColor}
		  attribute's value can be found in the {@link #InPutPinEditText} array.
		  @attr name cn.telnono.QR.sdk:passwordColor
		  */
		public static final int InPutPinEditText_passwordColor = 5;
		/**
		  <p>This symbol is the offset where the {@link cn.telnono.QR.sdk.R.attr#passwordNumber}
		  attribute's value can be found in the {@link #InPutPinEditText} array.
		  @attr name cn.telnono.QR.sdk:passwordNumber
		  */
		public static final int InPutPinEditText_passwordNumber = 6;
		/**
		  <p>This symbol is the offset where the {@link cn.telnono.QR.sdk.R.attr#passwordRadius}
		  attribute's value can be found in the {@link #InPutPinEditText} array.
		  @attr name cn.telnono.QR.sdk:passwordRadius
		  */
		public static final int InPutPinEditText_passwordRadius = 7;
	};
}
