/*
 * Reads and writes booleans and ints in the default SharedPreferences. preferences and editor are
 * static, so all instances share the last ones set up, and each method sets them up again when
 * they are null. Writes use apply(), so a later read sees the value at once while the disk write
 * happens in the background.
 */
package renlabex.statusdownloader.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper{

  public static SharedPreferences preferences;
  public static SharedPreferences.Editor editor;
  private Context context;

  public PreferenceHelper(Context context){
    this.context = context;
    initPreferences();
    initEditor();
  }

  public boolean getBoolean(String key, boolean defValue){
    if(preferences == null){
      initPreferences();
    }
    return preferences.getBoolean(key, defValue);
  }

  public void setBoolean(String key, boolean value){

    if(preferences == null){
      initPreferences();
    }

    if(editor == null){
      initEditor();
    }

    editor.putBoolean(key, value);
    editor.apply();
  }

  public int getInt(String key, int defValue){
    if(preferences == null){
      initPreferences();
    }
    return preferences.getInt(key, defValue);
  }

  public void setInt(String key, int value){

    if(preferences == null){
      initPreferences();
    }

    if(editor == null){
      initEditor();
    }

    editor.putInt(key, value);
    editor.apply();
  }

  private void initEditor(){
    // Needs preferences to be set first; the constructor calls initPreferences before this.
    editor = preferences.edit();
  }

  private void initPreferences(){
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
  }
}
