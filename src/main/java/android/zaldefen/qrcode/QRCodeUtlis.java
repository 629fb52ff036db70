/*
 * Turns scanned QR text that starts with "G#" into a SmartQRC by passing the rest through
 * AES.decode and parsing the bytes: a 4-byte action code, then up to five items, each with a
 * 4-byte length, a 4-byte type code and that many data bytes. Each item's type decides whether its
 * data fills ipcUid, wifiSSID or wifiPasswd. getEncryptyContent builds the same layout from an
 * object's action and non-empty fields, then returns "G#" plus the AES.encode result. The two
 * enums map codes to values and back.
 */
package android.zaldefen.qrcode;

import android.text.TextUtils;

import com.tutk.IOTC.Packet;

public class QRCodeUtlis
{
	/**
	 * 扫描QR code，返回结果
	 * 
	 * @param url
	 *            url 以G#开头为救命二维码，否则为其他二维码
	 */
	public static SmartQRC recognize( String url )
	{
		// Null or empty input gives null, not a SmartQRC with default fields.
		if( TextUtils.isEmpty( url ) )
			return null;

		if( !url.startsWith( "G#" ) )
			return null;

		// Only the text after the two-character prefix is decoded, so "G#abc" passes "abc".
		return new SmartQRC( url.substring( 2 ) );
	}

	// [QRCACTION(4 B)][LEN(4 B)][TYPE(4 B)][DATA(LEN B)][LEN(4 B)][TYPE(4
	// B)][DATA(LEN B)][QRCACTION(ALONE) LEN(4 B)][TYPE(4 B AND ALONE)][DATA(LEN
	// B AND ALONE)].......[]

	public static class SmartQRC
	{
		/**
		 * Header bytes per item: 4 for the length and 4 for the type.
		 */
		private static final int	DEFAULT_ITEM_LENGTH	= 8;
		/**
		 * Items after the fifth are never read.
		 */
		private static final int	MAX_ARGS_COUNT		= 5;

		public QRCAction			action				= QRCAction.NONE;
		public String				ipcUid				= null;
		public String				wifiSSID			= null;
		public String				wifiPasswd			= null;

		SmartQRC( String url )
		{
			this( AES.decode( url ).getBytes() );
		}

		SmartQRC( QRCAction action , String ipcUid , String wifiSSID , String wifiPasswd )
		{
			this.action = action;
			this.ipcUid = ipcUid;
			this.wifiPasswd = wifiPasswd;
			this.wifiSSID = wifiSSID;
		}

		SmartQRC( byte[] arg )
		{
			// Input shorter than the action field leaves action NONE and every string field null.
			if( arg == null || arg.length < 4 )
				return;

			// 获取二维码作用
			action = QRCAction.parse( Packet.byteArrayToInt_Little( arg , 0 ) );

			// 获取参数
			String[] datas = new String[ MAX_ARGS_COUNT ];
			QRCArgType[] types = new QRCArgType[ MAX_ARGS_COUNT ];

			int argLen = 0;
			int index = 4;

			for( int i = 0; i < MAX_ARGS_COUNT; i++ )
			{
				// Each bounds check stops parsing on truncated data and keeps the items already
				// read.
				if( arg.length < index + 4 )
					break;

				argLen = Packet.byteArrayToInt_Little( arg , index );
				index += 4;

				if( arg.length < index + 4 )
					break;

				types[ i ] = QRCArgType.parse( Packet.byteArrayToInt_Little( arg , index ) );
				index += 4;

				// A negative or overlong length ends parsing after this slot's type is stored, so
				// the matching field is later set to null.
				if( argLen < 0 || arg.length - index < argLen )
					break;

				datas[ i ] = new String( arg , index , argLen );
				index += argLen;
			}

			for( int i = 0; i < MAX_ARGS_COUNT; i++ )
			{
				// Slots are applied in order, so a later item of the same type overwrites an
				// earlier one.
				if( types[ i ] == null || types[ i ] == QRCArgType.UNKNOWN )
					continue;

				switch( types[ i ] )
				{
					case IPC_UID:
						ipcUid = datas[ i ];
					break;
					case WIFI_SSID:
						wifiSSID = datas[ i ];
					break;
					case WIFI_PASSWD:
						wifiPasswd = datas[ i ];
					break;
					default:
					break;
				}
			}
		}

		/** 获取加密后的二维码内容 */
		public static String getEncryptyContent( SmartQRC smartQRC )
		{
			// Starts with 4 bytes for the action; UID "ABC" and SSID "net" give 4 + 11 + 11 = 26.
			int size = 4;
			byte[] ipcInfo = null;
			byte[] ssidInfo = null;
			byte[] wifiPasswordInfo = null;
			byte[] result = null;

			if( !TextUtils.isEmpty( smartQRC.ipcUid ) )
			{
				ipcInfo = smartQRC.ipcUid.getBytes();
				size += DEFAULT_ITEM_LENGTH + ipcInfo.length;
			}

			if( !TextUtils.isEmpty( smartQRC.wifiSSID ) )
			{
				ssidInfo = smartQRC.wifiSSID.getBytes();
				size += DEFAULT_ITEM_LENGTH + ssidInfo.length;
			}

			if( !TextUtils.isEmpty( smartQRC.wifiPasswd ) )
			{
				wifiPasswordInfo = smartQRC.wifiPasswd.getBytes();
				size += DEFAULT_ITEM_LENGTH + wifiPasswordInfo.length;
			}

			result = new byte[ size ];

			System.arraycopy( Packet.intToByteArray_Little( smartQRC.action.CODE ) , 0 , result , 0 , 4 );
			int index = 4;// start index
			if( ipcInfo != null )
			{
				index = arrayCopyItem( result , index , ipcInfo , QRCArgType.IPC_UID.CODE );
			}

			if( ssidInfo != null )
			{
				index = arrayCopyItem( result , index , ssidInfo , QRCArgType.WIFI_SSID.CODE );
			}

			if( wifiPasswordInfo != null )
			{
				index = arrayCopyItem( result , index , wifiPasswordInfo , QRCArgType.WIFI_PASSWD.CODE );
			}

			// The bytes become a String before encoding, matching the decode path that calls
			// getBytes on decoded text.
			return ( "G#" + AES.encode( new String( result ) ) );
		}

		private static int arrayCopyItem( byte[] targetArray , int oldTargetIndex , byte[] sourceArray , int qrcItemType )
		{
			// Returns the index just past the written item, so calls can be chained.
			System.arraycopy( Packet.intToByteArray_Little( sourceArray.length ) , 0 , targetArray , oldTargetIndex , 4 );// length
			oldTargetIndex += 4;

			System.arraycopy( Packet.intToByteArray_Little( qrcItemType ) , 0 , targetArray , oldTargetIndex , 4 );// type
			oldTargetIndex += 4;

			System.arraycopy( sourceArray , 0 , targetArray , oldTargetIndex , sourceArray.length );
			oldTargetIndex += sourceArray.length;
			return oldTargetIndex;
		}
	}

	public enum QRCArgType
	{
		UNKNOWN( 0x00200000 ), IPC_UID( 0x00200001 ), WIFI_SSID( 0x00200002 ), WIFI_PASSWD( 0x00200003 );

		public final int	CODE;

		private QRCArgType( int code )
		{
			CODE = code;
		}

		/**
		 * Any other code, including UNKNOWN's own, maps to UNKNOWN.
		 */
		public static QRCArgType parse( int code )
		{
			switch( code )
			{
				case 0x00200001:
					return IPC_UID;
				case 0x00200002:
					return WIFI_SSID;
				case 0x00200003:
					return WIFI_PASSWD;
				default:
					return UNKNOWN;
			}
		}
	}

	public enum QRCAction
	{
		NONE( 0x00100000 ), IPC_SHARED( 0x00100001 );

		public final int	CODE;

		private QRCAction( int code )
		{
			CODE = code;
		}

		/**
		 * Every code except IPC_SHARED's gives NONE.
		 */
		public static QRCAction parse( int code )
		{
			switch( code )
			{
				case 0x00100001:
					return IPC_SHARED;
				default:
					return NONE;
			}

		}
	}

}
