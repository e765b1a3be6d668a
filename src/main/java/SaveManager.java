/*
 * Keeps the game state in static fields and moves it to and from MIDP record stores as
 * little-endian byte records. writeState and readState serialize the fields in one fixed order
 * through the shared output and input streams. saveGame, loadGame, saveSound, loadSound and
 * loadSaveInfo wrap them: each opens a store with openStore, uses record 1, then closes it. One
 * static recordStore is shared, and openStore reuses any store still open, so each store must be
 * closed before another is opened. Ints take four bytes, shorts two, booleans two, and strings a
 * length int plus two bytes per char.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SaveManager {
	//ユーザーセーブファイル名
	public static final String storeNamePrefix="WRSave";
	//サウンド情報セーブファイル名
	public static final String soundFileName="SndSave.dat";
	public static final String infoFileName="InfoFile";

	//現在のデータバージョン
	public static int version;
	//資金
	public static int money;
	//自軍ユニット派遣済みマーク
	public static boolean[] unlocked=new boolean[3];
	//ボス撃退済みマーク
	public static boolean[] cleared=new boolean[4];
	//プレイヤー名
	public static String playerName;
	//現在の日付
	public static short[] date=new short[3];
	//主人公ステータス
	public static short stats[]=new short[12];
	//兵科レベル
	public static short[] ranks=new short[3];
	//パッシブスロット
	public static short[] slots=new short[4];
	//基地拠点ボーナス
	public static short[] bonuses=new short[4];
	//フィールドタイル
	public static short[] tiles=new short[14];
	//カウンター
	public static short[] counters=new short[4];
	//セレクタ座標
	public static int selected;
	//終了時のチャプター
	public static int lastIndex;
	//tiles配列の要素数
	public static final int TILE_COUNT=14;

	/**
	 * Three starting stat rows, one chosen at random by resetState; only the first stats.length
	 * (12) values of each row are copied.
	 */
	public static final short[][]
	presetStats={
	{75,35,30,50,30,30,60,0,164,48,50,50,0,0,0,0,0,0,0}
	,{40,40,40,60,35,30,50,0,166,50,50,50,0,0,0,0,0,0,0}
	,{50,75,35,40,25,25,60,0,163,45,50,50,0,0,0,0,0,0,0}};
	//サウンドボリューム
	public static int soundVolume;

	//ゲームデータの初期化
	public static void resetState()
	{int i;
		// Clears every progress array and flag in place before the new-game values are set.
		for(i=0;i<counters.length;i++)counters[i]=0;
		for(i=0;i<ranks.length;i++)ranks[i]=0;
		for(i=0;i<slots.length;i++)slots[i]=0;
		for(i=0;i<tiles.length;i++)tiles[i]=0;
		for(i=0;i<bonuses.length;i++)bonuses[i]=0;
		for(i=0;i<unlocked.length;i++)unlocked[i]=false;
		for(i=0;i<cleared.length;i++)cleared[i]=false;
		money=100;
		//2015年3月1日
		date[0]=2015;
		date[1]=3;
		date[2]=1;
		selected=0;
		//ランダムキャラ
		int rndValue=Midlet.randomInt(3);
		// rndValue picks row 0, 1 or 2 of presetStats, so Midlet.randomInt(3) must stay below 3.
		// Indexes 7, 8 and 9 keep the preset value exactly, and every other index gets
		// Midlet.randomInt(9)-4 added; for example, a result of 0 turns the preset 75 into 71.
		for(i=0;i<stats.length;i++)
		{
			stats[i]=(short)presetStats[rndValue][i];
			if(i<7 || 9<i)stats[i]+=Midlet.randomInt(9)-4;
		}
		version=1;
		// lastIndex must stay below TILE_COUNT because it indexes tiles directly.
		lastIndex=9;
		// After the reset this is the only nonzero tile, since every tile was zeroed above.
		tiles[lastIndex]=1;
	}

	//ゲーム状態のバイナリ読み込み
	public static boolean readState(ByteArrayInputStream input)
	{
		// Reads fields in exactly the order writeState writes them, so reordering one side shifts
		// every later field. date, stats, counters, ranks, slots and bonuses get new arrays, while
		// tiles, unlocked and cleared are filled in place. It returns true whenever no exception
		// escapes.
		SaveManager.input=input;
		money=readInt();
		playerName=readString();
		date=readShortArray(date.length);
		stats=readShortArray(stats.length);
		counters=readShortArray(counters.length);
		ranks=readShortArray(ranks.length);
		slots=readShortArray(slots.length);
		selected=readInt();
		readShortsInto(tiles,TILE_COUNT);
		bonuses=readShortArray(bonuses.length);
		lastIndex=readInt();
		readBooleanArray(unlocked,unlocked.length);
		readBooleanArray(cleared,cleared.length);
		version=readInt();
		return true;
	}

	//ゲーム状態のバイナリ書き込み
	public static boolean writeState(ByteArrayOutputStream output)
	{
		// The write helpers target this shared stream. The record comes to 122 bytes plus two per
		// char of playerName; a 5-char name gives 132 bytes. The method returns false only when a
		// helper throws IOException.
		SaveManager.output=output;
		try
		{
			writeInt(money);
			writeString(playerName);
			writeShortArray(date,date.length);
			writeShortArray(stats,stats.length);
			writeShortArray(counters,counters.length);
			writeShortArray(ranks,ranks.length);
			writeShortArray(slots,slots.length);
			writeInt(selected);
			// This writes TILE_COUNT shorts, 28 bytes, so TILE_COUNT must match tiles.length and the count
			// readShortsInto reads back.
			writeShortArray(tiles,TILE_COUNT);
			writeShortArray(bonuses,bonuses.length);
			writeInt(lastIndex);
			writeBooleanArray(unlocked,unlocked.length);
			writeBooleanArray(cleared,cleared.length);
			writeInt(version);

		} catch (IOException ioe) {
			return false;
		}
		return true;
	}

	private static void openStore(String fileName)
	{
		// Opens fileName only if no store is already open. If opening without create fails, it
		// creates the store and adds a zeroed 100-byte record, so record 1 exists for the later
		// getRecord and setRecord calls. A second failure is swallowed and leaves recordStore
		// null, so the caller's next store call throws inside its own try.
		try{
			if(recordStore==null)
				recordStore=RecordStore.openRecordStore(fileName, false);
		}catch(RecordStoreException e){
			try{
				byte[] data=new byte[100];
				recordStore=RecordStore.openRecordStore(fileName, true);
				recordStore.addRecord(data, 0, data.length);
			}catch(RecordStoreException f){}
		}
	}

	public static boolean isNewStore(String fileName)
	{boolean flag=false;
		// Returns true only when the store does not exist, and never creates it. When the store
		// exists it stays open in recordStore, so closeStore must follow before another store is
		// opened.
		try{
			if(recordStore==null)
				recordStore=RecordStore.openRecordStore(fileName, false);
		}catch(RecordStoreNotFoundException e){
			//初セーブファイルフラグ true
			flag=true;
		}catch(RecordStoreException f){}
		return flag;
	}

	public static void closeStore()
	{
		// Setting recordStore to null lets the next openStore open the named store instead of
		// reusing this one.
		try{if(recordStore!=null){recordStore.closeRecordStore();}
			recordStore=null;
			System.gc();
		}catch(RecordStoreException f){}
	}

	//セーブデータインデックスの書き込み
	public static boolean writeSaveInfo(ByteArrayOutputStream output)
	{int i;
		// Writes each of the SLOT_COUNT slots as name string, score int, date string, the order
		// loadSaveInfo reads back.
		SaveManager.output=output;
		try
		{
			for(i=0;i<SaveInfo.SLOT_COUNT;i++)
			{
				writeString(SaveInfo.names[i]);
				writeInt(SaveInfo.scores[i]);
				writeString(SaveInfo.dates[i]);
			}
		}catch(IOException ioe){return false;}
		return true;
	}

	//セーブデータインデックスの読み込み
	public static boolean loadSaveInfo()
	{boolean result=true;

		try{
			openStore(SaveInfo.FILE_NAME);
			// Record 1 holds the whole index. Any failure, including a missing record, returns
			// false, and slots read before the failure keep their new values.
			input = new ByteArrayInputStream(recordStore.getRecord(1));
			for(int i=0;i<SaveInfo.SLOT_COUNT;i++)
			{
				SaveInfo.names[i]=readString();
				SaveInfo.scores[i]=readInt();
				SaveInfo.dates[i]=readString();
			}
			closeStore();
		}catch(Exception ex){result=false;}
		return result;
	}

	//セーブファイルの読み込み
	public static boolean loadGame(int index)
	{boolean result=true;

		try{
			// Slot index N maps to the store WRSave<N>.dat, so index 2 opens WRSave2.dat. The
			// store is closed whether or not reading succeeds.
			openStore(storeNamePrefix+index+".dat");
			input = new ByteArrayInputStream(recordStore.getRecord(1));
			readState(input);
		}catch(Exception ex){result=false;}
		closeStore();
		return result;
	}

	//セーブファイルの書き込み
	public static boolean saveGame(int index)
	{boolean result=true;

		try{
			//ゲーム状態の書き込み
			openStore(storeNamePrefix+index+".dat");
			// Replaces record 1 of the slot's store with the serialized state. The store is closed
			// before the index store is opened, because openStore would otherwise reuse it.
			output=new ByteArrayOutputStream();
			writeState(output);
			byte[] bytes=output.toByteArray();
			recordStore.setRecord(1,bytes,0,bytes.length);
			output=null;
			closeStore();

			// Index 0 writes only the game file. Index N above 0 also updates SaveInfo slot N-1,
			// so index 1 fills slot 0, and the whole index record is rewritten.
			if(index>0)
			{
				//セーブデータインデックスの書き込み
				openStore(SaveInfo.FILE_NAME);
				output=new ByteArrayOutputStream();
				SaveInfo.names[index-1]=playerName;
				SaveInfo.dates[index-1]=date[0]+"年 "+date[1]+"月 "+date[2]+"日";
				SaveInfo.scores[index-1]=money;
				writeSaveInfo(output);
				byte[] indexBytes=output.toByteArray();
				recordStore.setRecord(1,indexBytes,0,indexBytes.length);
				output=null;
				closeStore();
			}
		} catch (Exception ex) {
			// A failure in either store returns false, but the game file may already be written
			// when the index update fails.
			result=false;
			closeStore();
		}
		return result;
	}

	//サウンドオプション書き込み
	public static boolean saveSound()
	{boolean result=true;

		try{
			openStore(soundFileName);
			output=new ByteArrayOutputStream();
			// If openStore left recordStore null, nothing is written and the setRecord below
			// throws, so the method returns false.
			if(recordStore!=null)
			{
				writeInt(soundVolume);
			}
			byte[] bytes=output.toByteArray();
			recordStore.setRecord(1,bytes,0,bytes.length);
		}catch(Exception ex){result=false;}
		closeStore();
		return result;
	}

	//サウンドオプション読み込み
	public static boolean loadSound()
	{boolean result=true;

		try{
			openStore(soundFileName);
			// getRecord runs before the null check, so a null store throws here first and the
			// method returns false.
			input = new ByteArrayInputStream(recordStore.getRecord(1));
			if(recordStore!=null)
			{
				soundVolume=readInt();
			}
		}catch(Exception ex){result=false;}
		closeStore();
		return result;
	}

	/**
	 * Reads four little-endian bytes; at the end of the stream the buffer stays zeroed, so the
	 * result is 0.
	 */
	static int readInt()
	{
		byte[] buff=new byte[4];
		input.read(buff,0,4);
		return bytesToInt(buff);
	}

	/**
	 * Fills the caller's array with one read of len*4 bytes (len 3 reads 12 bytes), so values must
	 * hold at least len elements.
	 */
	static int[] readIntArray(int [] values,int len)
	{
		byte[] buff=new byte[len<<2];
		input.read(buff,0,len<<2);
		for(int i=0,j=0;i<len;i++,j+=4)
		{ values[i]=bytesToIntAt(buff,j);}
		return values;
	}

	/**
	 * Returns a new array rather than filling one, so readState replaces the field's array object.
	 */
	static short[] readShortArray(int len)
	{
		byte[] buff=new byte[len<<1];
		input.read(buff,0,len<<1);
		short[] values=new short[len];
		for(int i=0,j=0;i<len;i++,j+=2)
		{ values[i]=bytesToShortAt(buff,j);}
		return values;
	}

	/**
	 * Fills the given array in place, keeping the array object the tiles field already refers to.
	 */
	static short[] readShortsInto(short [] values,int len)
	{
		byte[] buff=new byte[len<<1];
		input.read(buff,0,len<<1);
		for(int i=0,j=0;i<len;i++,j+=2)
		{ values[i]=bytesToShortAt(buff,j);}
		return values;
	}

	static String readString()
	{
		// The length prefix counts chars, each stored as two bytes with the low byte first; bytes
		// 0x42, 0x30 give char 0x3042. A low byte such as 0xE3 widens to char 0xFFE3, and the mask
		// brings it back to 0x00E3 before the high byte, shifted and masked to 0xff00, is added.
		int strLen = readInt();
		byte[] bytes=new byte[strLen<<1];
		input.read(bytes,0,strLen<<1);
		char[] chars=new char[strLen];
		for(int i=0,j=0;i<strLen;i++,j+=2){
			chars[i]=(char)bytes[j];
			chars[i] &= 0xff;		// 0x0000 - 0x00ff: &をしないとマイナスになる
			chars[i] += (char)bytes[j+1]<<8 & 0xff00;		// 0xff00 - 0xffff
		}
		return new String(chars);
	}

	/**
	 * A value such as 0x01020304 is written as bytes 04 03 02 01, the layout bytesToInt reverses.
	 */
	static void writeInt(int value) throws IOException
	{
		byte[] bytes = intToBytes(value);
		output.write(bytes);
	}

	static void writeIntArray(int []values,int len) throws IOException
	{
		byte[] buff=new byte[len<<2];
		for(int i=0,j=0;i<len;i++,j+=4)
		{ writeIntAt(buff,j,values[i]);}
		output.write(buff);
	}

	/**
	 * Writes the first len values in one write of len*2 bytes, so len must not exceed
	 * values.length.
	 */
	static void writeShortArray(short []values,int len) throws IOException
	{
		byte[] buff=new byte[len<<1];
		for(int i=0,j=0;i<len;i++,j+=2)
		{ writeShortAt(buff,j,values[i]);}
		output.write(buff);
	}

	/**
	 * Writes the char count, then each char low byte first, so a 5-char string takes 4+10 = 14
	 * bytes.
	 */
	static void writeString(String value) throws IOException
	{
		byte[] bytes = new byte[4];
		writeInt(value.length());
		char[] msg = value.toCharArray();
		for(int i=0;i<value.length();i++){
			bytes[0] = (byte)(msg[i] & 0xff);
			bytes[1] = (byte)((msg[i] >> 8) & 0xff);
			output.write(bytes, 0, 2);
		}
	}

	//バイト列をint型に変換
	static int bytesToInt(byte[] bytes) {
		// Each byte is masked with 0xff before shifting so that a negative byte does not
		// sign-extend into the higher bytes; bytes[3] supplies the top byte.
		return (( bytes[3]&0xff)<<24)
		+ ((bytes[2]&0xff)<<16)
		+ ((bytes[1]&0xff)<<8)
		+ ((bytes[0]&0xff)<<0);
	}

	//バイト列をshort型に変換
	static short bytesToShort(byte[] bytes) {
		// The int sum is cut to 16 bits, so bytes 0xFF, 0xFF give -1.
		return (short)(((bytes[1]&0xff)<<8)
				+ ((bytes[0]&0xff)<<0));
	}

	/**
	 * Uses the same decoding as bytesToInt starting at offset i, so buff needs at least i+4 bytes.
	 */
	static int bytesToIntAt(byte[] buff, int i) {
		return (( buff[i+3]&0xff)<<24)
		+ ((buff[i+2]&0xff)<<16)
		+ ((buff[i+1]&0xff)<<8)
		+ ((buff[i]&0xff)<<0);
	}

	static short bytesToShortAt(byte[] buff, int i) {
		return (short)(((buff[i+1]&0xff)<<8)
				+ ((buff[i+0]&0xff)<<0));
	}

	/**
	 * Stores value at offset i in the same little-endian order as intToBytes.
	 */
	static void writeIntAt(byte[] bytes, int i, int value) {
		bytes[i + 0] = (byte)(value & 0xff);
		bytes[i + 1] = (byte)((value>>8) & 0xff);
		bytes[i + 2] = (byte)((value>>16) & 0xff);
		bytes[i + 3] = (byte)((value>>24) & 0xff);
	}

	//int型をバイト列に変換
	static byte[] intToBytes(int value) {
		byte[] bytes = new byte[4];

		bytes[0] = (byte)(value & 0xff);
		bytes[1] = (byte)((value>>8) & 0xff);
		bytes[2] = (byte)((value>>16) & 0xff);
		bytes[3] = (byte)((value>>24) & 0xff);
		return bytes;
	}

	static void writeShortAt(byte[] bytes, int i, short value) {
		bytes[i + 0] = (byte)(value & 0xff);
		bytes[i + 1] = (byte)((value>>8) & 0xff);
	}

	/**
	 * Only the first of the two bytes counts, and only the value 1 means true.
	 */
	static boolean readBoolean() {
		byte[] buff=new byte[2];
		input.read(buff,0,2);
		if(buff[0]==1)return true;
		else return false;
	}

	/**
	 * Each flag takes two bytes, so cleared's four flags read 8 bytes, and only the even-offset
	 * byte is tested.
	 */
	static  boolean[] readBooleanArray(boolean []values,int len)
	{
		byte[] buff=new byte[len<<1];
		input.read(buff,0,len<<1);
		for(int i=0,j=0;i<len;i++,j+=2)
		{ 
			if(buff[j]==1)values[i]=true;
			else values[i]=false;
		}
		return values;
	}

	/**
	 * size/4 rounds down, so size 10 yields 2 ints and the last 2 bytes are ignored.
	 */
	static int[] bytesToIntArray(byte[] bytes, int size){
		int[] value = new int[size / 4];
		for(int i = 0, j = 0;i < value.length;i++, j += 4){
			value[i] =(( bytes[j+3]&0xff)<<24);
			value[i] +=(( bytes[j+2]&0xff)<<16);
			value[i] +=(( bytes[j+1]&0xff)<<8);
			value[i] +=(( bytes[j]&0xff)<<0);
		}
		return value;
	}

	static short[] bytesToShortArray(byte[] bytes, int size){
		short[] value = new short[size / 2];
		for(int i = 0, j = 0;i < value.length;i++, j += 2){
			value[i] =(short)(((bytes[j+1]&0xff)<<8));
			value[i] +=(short)(((bytes[j+0]&0xff)<<0));
		}
		return value;
	}

	/**
	 * Writes 1 or 0 followed by a zero pad byte, the two-byte form readBoolean expects.
	 */
	static void writeBoolean(boolean value) throws IOException {
		byte[] buff=new byte[2];
		if(value)buff[0]=1;
		else buff[0]=0;
		output.write(buff);
	}

	static void writeBooleanArray(boolean[] values, int len) throws IOException
	{
		// The one reused buffer keeps its second byte at 0, so each flag is written as its value
		// followed by a pad byte.
		byte[] buff=new byte[2];
		for(int i=0;i<len;i++)
		{
			if(values[i])buff[0]=1;
            else buff[0]=0;
			output.write(buff);
		}
	}
 
	//ByteArray系ストリーム
	public static ByteArrayInputStream input;
	/**
	 * Every read and write helper uses these shared stream fields, so only one read or write may
	 * be in progress at a time.
	 */
	public static ByteArrayOutputStream output;
	/**
	 * Holds the store opened by openStore or isNewStore until closeStore sets it back to null.
	 */
	public static RecordStore recordStore;
}
