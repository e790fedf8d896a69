/*
 * Checks the task repository's queries for a user's tasks, against tasks written by the test
 * helpers and candidates added through the assignment domain object. A user reaches a task as its
 * assignee, as a direct candidate, or through a party passed in the groupMap parameter, and a lock
 * by one candidate hides the task from the others. Each test logs a user in, and the AfterEach
 * hook logs out so the current user does not carry into the next test.
 */
package com.lc.ibps.bpmn.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.data.redis.core.RedisTemplate;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.domain.BpmTaskAssign;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.utils.BpmTaskQueryUtil;

class BpmTaskRepositoryTest extends BaseTest {

	@Resource
	private BpmTaskRepository bpmTaskRepository;
	@Resource
	private BpmTaskAssign bpmTaskAssign;
	@Resource
	private BpmTask bpmTask;
	@Resource
	private BpmDefine bpmDefine;
	@Resource
	private RedisTemplate<String, Serializable> redisTemplate;

	@AfterEach
	void logout() {
		TestData.login(null);
	}

	/**
	 * Builds the filter the user queries read: the user id as assignee, and a map from party type
	 * to party id for group membership, which may be null.
	 */
	private static QueryFilter filter(String userId, Map<String, String> groupMap) {
		QueryFilter filter = new DefaultQueryFilter();
		filter.addParamsFilter("assignee", userId);
		filter.addParamsFilter("groupMap", groupMap);
		return filter;
	}

	private static List<String> ids(List<BpmTaskPo> list) {
		return list.stream().map(BpmTaskPo::getId).collect(Collectors.toList());
	}

	@Test
	void userTasksComeWithNamesButtonsAndTheLatestMark() {
		TestData.users("tu1", "张三", "tu2", "李四", "tu3", "王五");
		TestData.party("to1", "财务部", "org", "tu2");
		// task1 loses its own delegate button and takes the default buttons (delegate among them);
		// task2 has its own, without it
		BpmDefinePo def = TestData.define(null);
		// (?s) lets .*? span lines, and the $1 replacement keeps only the text between the first
		// buttonInitialized attribute and the delegate button, dropping both.
		def.setBpmnXml(def.getBpmnXml().replaceFirst("(?s)<bpm:attribute name=\"buttonInitialized\" value=\"true\"/>(.*?)<bpm:button name=\"委托\" alias=\"delegate\"/>", "$1"));
		bpmDefine.deploy(def);
		BpmTaskPo a = TestData.task(def, "task1", "i1", null);
		BpmTaskPo b = TestData.task(def, "task2", "i1", null);
		// c is assigned straight to tu3 on another instance; a and b have no assignee and are
		// reached only through the candidates added below.
		BpmTaskPo c = TestData.task(def, "task1", "i2", "tu3");
		bpmTaskAssign.addCandidate(a, Arrays.asList(TestData.identity("tu1", "张三", "employee")));
		bpmTaskAssign.addCandidate(b, Arrays.asList(TestData.identity("tu1", "张三", "employee"), TestData.identity("to1", "财务部", "org")));
		// The marks must be loaded before the queries for getLatest to read Y or N; the test
		// clears the Redis keys latest.tu1 and latest.tu2 at its end.
		bpmTaskRepository.loadTaskLatest();
		TestData.login("tu1");

		List<BpmTaskPo> list = bpmTaskRepository.queryByUser(filter("tu1", null));
		// tu1 is a candidate on both tasks; b, created after a, comes first, and only b is marked
		// latest (Y) while a gets N.
		assertEquals(Arrays.asList(b.getId(), a.getId()), ids(list));
		assertEquals(2, bpmTaskRepository.queryByUserCount(filter("tu1", null)));
		assertEquals(Map.of("leave", 2), bpmTaskRepository.queryByUserCountForFmOfAll(filter("tu1", null)));
		assertEquals("Y", list.get(0).getLatest());
		assertEquals("N", list.get(1).getLatest());
		// Owner names join the names of all of b's candidates with a comma, the user and the org.
		assertEquals("张三,财务部", list.get(0).getOwnerName());
		// getAllowShfit is N on b, whose own buttons lack delegate, and Y on a, which took the
		// default set.
		assertEquals("N", list.get(0).getAllowShfit());
		assertEquals("Y", list.get(1).getAllowShfit());

		// tu2 is not a candidate himself but belongs to org to1, so through groupMap he sees b
		// only.
		List<BpmTaskPo> fm = bpmTaskRepository.queryByUserForFm(filter("tu2", Map.of("org", "to1")));
		assertEquals(Arrays.asList(b.getId()), ids(fm));
		assertEquals(1, bpmTaskRepository.queryByUserCountForFm(filter("tu2", Map.of("org", "to1"))));
		// After transfer, owner names and party type names are both filled in, one entry per
		// candidate: 员工 for the employee and 组织 for the org.
		BpmTaskQueryUtil.transfer(fm);
		assertEquals("张三,财务部", fm.get(0).getOwnerName());
		assertEquals("员工,组织", fm.get(0).getPartyTypeName());

		// The overload that takes user id and group map as separate arguments gives the same task
		// and count as the filter form.
		assertEquals(Arrays.asList(b.getId()), ids(bpmTaskRepository.queryByUser("tu2", Map.of("org", "to1"), new DefaultQueryFilter())));
		assertEquals(1, bpmTaskRepository.queryByUserCount("tu2", Map.of("org", "to1"), new DefaultQueryFilter()));
		assertEquals(Arrays.asList(c.getId()), ids(bpmTaskRepository.queryByUser(filter("tu3", null))));

		assertEquals(Arrays.asList(a.getId()), ids(bpmTaskRepository.findByInstAndNode("i1", "task1")));
		assertTrue(bpmTaskRepository.isCandidate(b.getId(), "tu2"));
		assertFalse(bpmTaskRepository.isCandidate(a.getId(), "tu2"));
		// An unknown task id gives false rather than an error.
		assertFalse(bpmTaskRepository.isCandidate("gone", "tu2"));
		redisTemplate.delete(Arrays.asList("latest.tu1", "latest.tu2"));
	}

	@Test
	void aTaskLockedByOneCandidateIsHiddenFromTheOthers() {
		BpmDefinePo def = TestData.deploy(null);
		BpmTaskPo task = TestData.task(def, "task1", "i3", null);
		bpmTaskAssign.addCandidate(task, Arrays.asList(TestData.identity("lu1", "张三", "employee"), TestData.identity("lu2", "李四", "employee")));
		TestData.login("lu1");
		// An unlocked task reads as the empty string, not null.
		assertEquals("", bpmTaskRepository.isLock(task.getId()));

		task.setLockUser("lu1");
		bpmTask.lock(task);
		assertEquals("lu1", bpmTaskRepository.isLock(task.getId()));
		// isLockByUserId returns empty for the lock holder and the holder's id for anyone else.
		assertEquals("", bpmTaskRepository.isLockByUserId(task.getId(), "lu1"));
		assertEquals("lu1", bpmTaskRepository.isLockByUserId(task.getId(), "lu2"));
		// While the task is locked, lu1 still counts it and lu2 does not; after unlock lu2 lists
		// it again.
		assertEquals(1, bpmTaskRepository.queryByUserCount(filter("lu1", null)));
		assertEquals(0, bpmTaskRepository.queryByUserCount(filter("lu2", null)));

		bpmTask.unlock(task);
		assertEquals("", bpmTaskRepository.isLock(task.getId()));
		assertEquals(Arrays.asList(task.getId()), ids(bpmTaskRepository.queryByUser(filter("lu2", null))));
	}

	@Test
	void aTaskOnANodeItsDefinitionLacksFailsTheList() {
		BpmDefinePo def = TestData.deploy(null);
		// A task on node task9, which the deployed definition does not have, assigned to nu1.
		TestData.task(def, "task9", "i4", "nu1");
		// The list fails as a whole instead of skipping that row; the message names the process as
		// 请假 and the missing node.
		BaseException e = assertThrows(BaseException.class, () -> bpmTaskRepository.queryByUser(filter("nu1", null)));
		assertEquals("流程【请假】中不存在节点【task9】", e.getMessage());
	}
}
