/*
 * Bean for the tips reply: a list of Tip entries, each holding a pet type code and a text. Unlike
 * T_breed.type, pettype here is an int, so compare it with 2, not "2".
 */
package com.ixdevia.pet.network.response;

import java.util.List;

/**
 * @Description 提示，pettype 1 猫，2 狗
 */
public class TipsData {

	private List<Tip> tips;

	public List<Tip> getTips() {
		return tips;
	}

	public void setTips(List<Tip> tips) {
		this.tips = tips;
	}

	public static class Tip {

		private int pettype;
		private String content;

		public int getPettype() {
			return pettype;
		}

		public void setPettype(int pettype) {
			this.pettype = pettype;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}

}
