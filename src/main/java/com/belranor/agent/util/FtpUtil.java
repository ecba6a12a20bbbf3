/*
 * Downloads one file from an FTP server into a local directory, returning false instead of
 * throwing. The client connects, logs in, switches to passive binary mode and enters the remote
 * directory, then creates the local directory and streams the file into it. Each failed step logs
 * the server reply and returns false. The finally block logs out and disconnects whenever the
 * connection is still open, including after a failed login.
 */
package com.belranor.agent.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ClassName: FtpUtil <br/>
 * Function: ftp文件下载工具类. <br/>
 */
public class FtpUtil {
	private static final Logger LOG = LoggerFactory.getLogger(FtpUtil.class);

	/**
	 * 从ftp服务器下载文件到本地目录
	 * 
	 * @param ip
	 * @param port
	 * @param username
	 * @param password
	 * @param remotePath ftp服务器上的目录
	 * @param localPath 本地目录,不存在时创建
	 * @param fileName 文件名
	 * @return 下载成功时为true
	 */
	public static boolean downloadFile(String ip, int port, String username, String password, String remotePath,
			String localPath, String fileName) {
		FTPClient ftp = new FTPClient();
		try {
			ftp.connect(ip, port);
			if (!ftp.login(username, password)) {
				LOG.error("ftp登录失败：" + ftp.getReplyString());
				return false;
			}
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			if (!ftp.changeWorkingDirectory(remotePath)) {
				LOG.error("ftp目录[" + remotePath + "]不存在：" + ftp.getReplyString());
				return false;
			}
			Path dir = Files.createDirectories(Paths.get(localPath));
			// Try-with-resources closes the local file on both outcomes of retrieveFile, and
			// newOutputStream truncates any existing file of the same name.
			try (OutputStream out = Files.newOutputStream(dir.resolve(fileName))) {
				if (!ftp.retrieveFile(fileName, out)) {
					LOG.error("ftp文件[" + fileName + "]下载失败：" + ftp.getReplyString());
					return false;
				}
			}
			return true;
		} catch (IOException e) {
			LOG.error("ftp文件下载失败：", e);
			return false;
		} finally {
			if (ftp.isConnected()) {
				try {
					ftp.logout();
					ftp.disconnect();
				} catch (IOException e) {
					LOG.error("ftp断开连接失败：", e);
				}
			}
		}
	}
}
