/*
 * Returns a fixed list of two sample PrivateLetter objects, one short and one long, with the same
 * time text; a new list is built on every call.
 */
package com.miviren.voyager.utils;

import com.miviren.voyager.bean.PrivateLetter;

import java.util.ArrayList;

public class PrivateLetterUtil {

	/**
	 * 返回固定的示例私信列表，threadId 未使用
	 * 
	 * @param threadId
	 * @return
	 */
	public static ArrayList<PrivateLetter> getSmsDetailByThreadId(String threadId) {
		ArrayList<PrivateLetter> smsListDetail = new ArrayList<PrivateLetter>();
		PrivateLetter p = new PrivateLetter();
		p.letterContext = "hi";
		p.letterTime = "8-2 12:00";

		PrivateLetter p2 = new PrivateLetter();
		p2.letterContext = "hhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhgggggggggggggggggggggggggggggggggggggggggffffffffffffffff";
		p2.letterTime = "8-2 12:00";
		smsListDetail.add(p);
		smsListDetail.add(p2);
		return smsListDetail;
	}
}
