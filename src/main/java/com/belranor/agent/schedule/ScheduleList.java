/*
 * Schedules both jobs with Spring: each method runs on the cron expression named by its property
 * and only delegates, so changing timing means changing configuration.
 */
package com.belranor.agent.schedule;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * ClassName: ScheduleList(定时任务的目录) <br/>
 * Function: 定时任务的目录，即所有需要定时执行的任务. <br/>
 */
@Component
public class ScheduleList {
	@Autowired
	CheckAppVerUpdateSchedule checkAppVerUpdateSchedule;
	@Autowired
	CheckUpdateStatusSchedule checkUpdateStatusSchedule;

	/*
	 * 定时1: 检查应用程序版本更新,执行周期由 cavupdate.schedule 配置
	 */
	@Scheduled(cron = "${cavupdate.schedule}")
	public void checkAppVerUpdates() {
		// Each run starts a full check, download and verify cycle, which overwrites the
		// component's fields.
		checkAppVerUpdateSchedule.checkAppVerUpdates();
	}

	/*
	 * 定时2: 检查更新状态,执行周期由 cvustatus.schedule 配置
	 */
	@Scheduled(cron = "${cvustatus.schedule}")
	public void checkUpdateStatus() {
		checkUpdateStatusSchedule.checkUpdateStatus();
	}
}
