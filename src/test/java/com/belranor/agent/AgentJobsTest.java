/*
 * Runs both agent jobs in a full Spring context wired to a temporary SQLite file and a local HTTP
 * server that plays the update service; one test adds a fake FTP server. The server answers update
 * queries with the static field answer, records status reports, and serves the same release bytes
 * for any GET. Each test resets the database and download directory, calls a job directly, then
 * checks files, stored parameters and reports.
 */
package com.belranor.agent;

import static org.assertj.core.api.Assertions.assertThat;

import com.belranor.agent.schedule.ScheduleList;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.FileSystemUtils;

/**
 * ClassName: AgentJobsTest <br/>
 * Function: 两个定时任务经Spring上下文对接SQLite、测试内的更新服务器和FTP服务器. <br/>
 */
@SpringBootTest(classes = Main.class, properties = { "cavupdate.schedule=-", "cvustatus.schedule=-" })
@ExtendWith(OutputCaptureExtension.class)
class AgentJobsTest {
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final byte[] RELEASE = "release 2.0".getBytes(StandardCharsets.UTF_8);
	// Passed as MD5_VALUE in the stubbed answers. The corrupt-download test swaps in 32 zeros,
	// which it expects the agent to reject.
	private static final String MD5 = "e822f1a5b87d3bdf505317f948f67651";
	@TempDir
	static Path dir;
	static HttpServer server;
	// Volatile because the server's thread reads it while the test thread changes it between job
	// runs.
	static volatile Map<String, Object> answer;
	// Copy-on-write so the server thread can append while assertions iterate it.
	static final List<Map<String, Object>> reports = new CopyOnWriteArrayList<>();

	@Autowired
	ScheduleList scheduleList;
	@Autowired
	JdbcTemplate jdbc;

	@DynamicPropertySource
	static void properties(DynamicPropertyRegistry registry) throws Exception {
		// Runs before the context starts, so the server is created here on a free port (0). Its
		// real port is read inside the supplier for app_address.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = RELEASE;
			if ("POST".equals(exchange.getRequestMethod())) {
				Map<String, Object> req = MAPPER.readValue(exchange.getRequestBody(), Map.class);
				// Only POSTs for this SERVICE count as status reports and get a fixed success
				// reply. Every other POST gets whatever answer holds.
				boolean report = "InsertVersionTrackRecordService".equals(req.get("SERVICE"));
				if (report) {
					reports.add(req);
				}
				body = MAPPER.writeValueAsBytes(report ? Map.of("SUCCESS", true) : answer);
			}
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		registry.add("app_address", () -> "http://localhost:" + server.getAddress().getPort() + "/service");
		registry.add("local_dloadpath", () -> dir.resolve("download").toString());
		registry.add("spring.datasource.url", () -> "jdbc:sqlite:" + dir.resolve("agent.db"));
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	@BeforeEach
	void provision() throws Exception {
		reports.clear();
		// Rebuilds the same three rows each time, so parameters a job stored in one test never
		// leak into the next.
		jdbc.update("DELETE FROM system_info");
		jdbc.update("INSERT INTO system_info VALUES ('device_num','D1',''),('org_id','O1',''),('current_version','1.0','')");
		FileSystemUtils.deleteRecursively(dir.resolve("download"));
	}

	// Map.of rejects null values, so every argument must be non-null; HTTP updates pass an empty
	// ftpInfo.
	static Map<String, Object> update(String version, String id, String md5, String path, String ftpInfo) {
		return Map.of("SUCCESS", true, "ID", id, "VERSION_NUMBER", version, "MD5_VALUE", md5, "UPLOAD_PATH", path,
				"FTPINFO", ftpInfo);
	}

	// Returns null when no row has this name.
	String param(String name) {
		return jdbc.query("SELECT value FROM system_info WHERE name = ?", rs -> rs.next() ? rs.getString(1) : null,
				name);
	}

	String appUrl(String version) {
		return "http://localhost:" + server.getAddress().getPort() + "/app/" + version;
	}

	// Checks the version-named file holds the release bytes, both update parameters are stored,
	// and the latest report has status 1 for D1.
	void assertUpdated(String version, String id) throws Exception {
		assertThat(dir.resolve("download").resolve(version)).hasBinaryContent(RELEASE);
		assertThat(param("update_version")).isEqualTo(version);
		assertThat(param("update_version_id")).isEqualTo(id);
		assertThat(reports).last().satisfies(r -> assertThat(r).containsEntry("VERSION_STATUS", "1")
				.containsEntry("UPDATE_VERSION_ID", id).containsEntry("DEVICE_ID_CLIENT", "D1"));
	}

	@Test
	void httpUpdateStoresVersionAndReportsStatus1() throws Exception {
		answer = update("2.0", "7", MD5, appUrl("2.0"), "");
		scheduleList.checkAppVerUpdates();
		assertUpdated("2.0", "7");
		// 安装后再次更新时报告新的本地版本号,并改写已有记录
		jdbc.update("UPDATE system_info SET value = '2.0' WHERE name = 'current_version'");
		answer = update("2.1", "8", MD5, appUrl("2.1"), "");
		scheduleList.checkAppVerUpdates();
		assertUpdated("2.1", "8");
		assertThat(reports).last().satisfies(r -> assertThat(r).containsEntry("CURRENT_VERSION_NUMBER", "2.0"));
		// The 3 provisioned rows plus update_version and update_version_id give 5, so the second
		// update overwrites those two rows rather than adding more.
		assertThat(jdbc.queryForObject("SELECT count(*) FROM system_info", Integer.class)).isEqualTo(5);
	}

	@Test
	void ftpUpdateThroughFtpInfo() throws Exception {
		FakeFtpServer ftp = new FakeFtpServer();
		ftp.setServerControlPort(0);
		ftp.addUserAccount(new UserAccount("agent", "pw", "/"));
		UnixFakeFileSystem fs = new UnixFakeFileSystem();
		// Same text as RELEASE, so assertUpdated's content check also holds for the FTP path.
		fs.add(new FileEntry("/rel/2.0", "release 2.0"));
		ftp.setFileSystem(fs);
		ftp.start();
		try {
			int port = ftp.getServerControlPort();
			answer = update("2.0", "7", MD5, "ftp://localhost:" + port + "/2.0", "localhost," + port + ",agent,pw,/rel");
			scheduleList.checkAppVerUpdates();
			assertUpdated("2.0", "7");
		} finally {
			ftp.stop();
		}
	}

	@Test
	void corruptDownloadIsRenamedAndReportsStatus3() throws Exception {
		answer = update("2.0", "7", "0".repeat(32), appUrl("2.0"), "");
		scheduleList.checkAppVerUpdates();
		// The only entry left is the version file with .error appended.
		assertThat(dir.resolve("download").toFile().list()).containsExactly("2.0.error");
		assertThat(param("update_version")).isNull();
		assertThat(reports).singleElement().satisfies(r -> assertThat(r).containsEntry("VERSION_STATUS", "3"));
	}

	@Test
	void noUpdateOrUnsafeVersionDownloadsNothing() throws Exception {
		answer = Map.of("SUCCESS", false, "MESSAGE", "no newer version");
		scheduleList.checkAppVerUpdates();
		// "../x" would resolve outside the download directory; the test asserts nothing named x
		// appears in the temp dir.
		answer = update("../x", "7", MD5, appUrl("x"), "");
		scheduleList.checkAppVerUpdates();
		assertThat(dir.resolve("download")).doesNotExist();
		assertThat(new File(dir.toFile(), "x")).doesNotExist();
		assertThat(reports).isEmpty();
	}

	@Test
	void updateStatusReportsStatus2OnlyWhenInstalled(CapturedOutput output) {
		jdbc.update("INSERT INTO system_info VALUES ('update_version','2.0',''),('update_version_id','7','')");
		// No report is sent while current_version is still 1.0; once it equals update_version, one
		// status-2 report follows.
		scheduleList.checkUpdateStatus();
		assertThat(reports).isEmpty();
		jdbc.update("UPDATE system_info SET value = '2.0' WHERE name = 'current_version'");
		scheduleList.checkUpdateStatus();
		assertThat(reports).singleElement().satisfies(r -> assertThat(r).containsEntry("VERSION_STATUS", "2")
				.containsEntry("UPDATE_VERSION_ID", "7").containsEntry("CURRENT_VERSION_NUMBER", "2.0"));
		// 同一版本只反馈一次
		scheduleList.checkUpdateStatus();
		// With no current_version row the job logs 检查更新状态失败 instead of reporting, so exactly one
		// report remains.
		jdbc.update("DELETE FROM system_info WHERE name = 'current_version'");
		scheduleList.checkUpdateStatus();
		assertThat(reports).hasSize(1);
		assertThat(output).contains("检查更新状态失败");
	}
}
