package br.com.selrino.gestor.dbhelper;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Run as a plain Java program, not on the device. It writes the OrmLite table configuration to
 * ormlite_config.txt.
 */
public class DatabaseConfigUtil extends OrmLiteConfigUtil {

  /**
   * This main method will write the configuration file.
   *
   * @param args Arguments array
   * @exception java.sql.SQLException Database access error
   * @exception java.io.IOException I/O error
   */
  public static void main(String[] args) throws SQLException, IOException {
    writeConfigFile("ormlite_config.txt");
  }
}
