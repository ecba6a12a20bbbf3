/*
 * Computes a file's MD5 as 32 lower-case hex characters, or logs and returns null when the file
 * cannot be opened or read.
 */
package com.belranor.agent.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ClassName: Util <br/>
 * Function: 通用工具类. <br/>
 */
public class Util {
	private static final Logger LOG = LoggerFactory.getLogger(Util.class);

	/**
	 * 计算文件的MD5值
	 * 
	 * @param file
	 * @return 小写十六进制MD5值,文件读取失败时为null
	 */
	public static String md5(File file) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// DigestInputStream feeds every byte read into md, so draining it into a null output
			// hashes the whole file without keeping it in memory.
			try (InputStream in = new DigestInputStream(new FileInputStream(file), md)) {
				in.transferTo(OutputStream.nullOutputStream());
			}
			return HexFormat.of().formatHex(md.digest());
		} catch (Exception e) {
			LOG.error("文件[" + file + "]MD5值计算失败：", e);
			return null;
		}
	}
}
