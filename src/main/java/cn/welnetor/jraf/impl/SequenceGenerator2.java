/*
 * Prints every string of a given length over the letters o and O and the digit 0 that has no run
 * longer than nbConsecutive of one character. generateSequences builds all 3^len strings
 * recursively by appending each character to every shorter string. printFilteredSequences then
 * drops any string that contains a run of nbConsecutive+1 identical characters.
 */
package cn.welnetor.jraf.impl;

import java.util.ArrayList;

public final class SequenceGenerator2
{

	public void printFilteredSequences(int len, int nbConsecutive, int nbIters)
	{
		int i;
		String sO = "";
		String sUO = "";
		String sZ = "";

		// Builds the smallest forbidden runs: nbConsecutive 2 gives ooo, OOO and 000.
		for (i = 0; i < nbConsecutive+1; i++)
		{
			sO += "o";
			sUO += "O";
			sZ += "0";
		}

		ArrayList permutations = generateSequences(len);
		for (i = 0; i < permutations.size(); i++)
		{
			String seq = (String) permutations.get(i);
			if ((-1 == seq.indexOf(sO)) && (-1 == seq.indexOf(sUO))
					&& (-1 == seq.indexOf(sZ)))
			{
				System.out.println(seq);
			}
		}

	}

	public ArrayList<String> generateSequences(int len)
	{
		int i;
		ArrayList<String> result = new ArrayList<>();
		// len below 2, including zero or negative, yields the three one-character strings.
		if (2 > len)
		{
			result.add("o");
			result.add("O");
			result.add("0");
		}
		else
		{
			ArrayList intermediate = generateSequences(len - 1);
			for (i = 0; i < intermediate.size(); i++)
			{
				String shorterSeq = (String) intermediate.get(i);
				result.add(shorterSeq + "o");
				result.add(shorterSeq + "O");
				result.add(shorterSeq + "0");
			}
		}
		return result;
	}

	public static void main(String[] args)
	{
		try
		{
			SequenceGenerator2 sg = new SequenceGenerator2();
			sg.printFilteredSequences(8, 2, 1000);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
