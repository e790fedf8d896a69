// Small replacement of outside code: the request of the electronic-signature service.
package com.fw.signature.entity;

import java.io.Serializable;

/**
 * What is to be signed: the file, the signer, the certificate and where the stamp goes.
 */
public class FwSignatureVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileId;
	private String signatureType;
	private String personCode;
	private String personName;
	private String wbdh;
	private String handWrittenImgId;
	private KeyWordPo keyWordPo;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getSignatureType() {
		return signatureType;
	}

	public void setSignatureType(String signatureType) {
		this.signatureType = signatureType;
	}

	public String getPersonCode() {
		return personCode;
	}

	public void setPersonCode(String personCode) {
		this.personCode = personCode;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public void setWbdh(String wbdh) {
		this.wbdh = wbdh;
	}

	public void setHandWrittenImgId(String handWrittenImgId) {
		this.handWrittenImgId = handWrittenImgId;
	}

	public void setKeyWordPo(KeyWordPo keyWordPo) {
		this.keyWordPo = keyWordPo;
	}

	/**
	 * Where the signer's stamp goes (the keyword it replaces and its font size), and the opinion,
	 * date and result written beside it.
	 */
	public static class KeyWordPo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String keyWord;
		private Integer fontSize;
		private KeyValueVo opinion;
		private KeyValueVo date;
		private KeyValueVo fourthCont;

		public void setKeyWord(String keyWord) {
			this.keyWord = keyWord;
		}

		public void setFontSize(Integer fontSize) {
			this.fontSize = fontSize;
		}

		public void setOpinion(KeyValueVo opinion) {
			this.opinion = opinion;
		}

		public void setDate(KeyValueVo date) {
			this.date = date;
		}

		public void setFourthCont(KeyValueVo fourthCont) {
			this.fourthCont = fourthCont;
		}
	}

	/**
	 * A text written at a keyword of the file: the keyword (code), the text (value), its font
	 * size and, for an opinion, the characters a line and the most lines.
	 */
	public static class KeyValueVo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String code;
		private String value;
		private Integer fontSize;
		private Integer opinionLineNum;
		private Integer opinionMaxLine;

		public void setCode(String code) {
			this.code = code;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public void setFontSize(Integer fontSize) {
			this.fontSize = fontSize;
		}

		public void setOpinionLineNum(Integer opinionLineNum) {
			this.opinionLineNum = opinionLineNum;
		}

		public void setOpinionMaxLine(Integer opinionMaxLine) {
			this.opinionMaxLine = opinionMaxLine;
		}
	}
}
