package com.lc.ibps.bpmn;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.transaction.annotation.Transactional;

/**
 * Starts the program as it runs, on an in-memory database; each test rolls back.
 */
@SpringBootTest(classes = BpmnApplication.class)
@ActiveProfiles("test")
@Transactional
public abstract class BaseTest {
}
