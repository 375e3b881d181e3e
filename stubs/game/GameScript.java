// 替身：游戏引擎的脚本端（引擎与脚本不在本代码内）。AppActivity 交来函数名与参数，这里只记日志。
package game;

import android.util.Log;

public class GameScript {

	public static void call(String function, String arg) {
		Log.i("GameScript", function + "(" + arg + ")");
	}
}
