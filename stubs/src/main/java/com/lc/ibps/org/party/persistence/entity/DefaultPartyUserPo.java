// Small replacement of outside code: a user of the org service as the member lookups return it.
package com.lc.ibps.org.party.persistence.entity;

public class DefaultPartyUserPo extends PartyUserPo {

	private static final long serialVersionUID = 1L;
}
