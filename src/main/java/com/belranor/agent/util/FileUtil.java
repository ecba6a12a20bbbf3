package com.belranor.agent.util;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ClassName: FileUtil <br/>
 * Function: 文件工具类. <br/>
 */
public class FileUtil {
	private static final Logger LOG = LoggerFactory.getLogger(FileUtil.class);

	/**
	 * 重命名目录下的文件
	 * 
	 * @param path
	 * @param oldName
	 * @param newName
	 * @return 重命名成功时为true
	 */
	public static boolean renameFile(String path, String oldName, String newName) {
		boolean ret = new File(path, oldName).renameTo(new File(path, newName));
		if (!ret) {
			LOG.error("文件[" + oldName + "]重命名为[" + newName + "]失败");
		}
		return ret;
	}
}
