/*
 * Reads a byte array as UTF-8 text line by line and builds a game tree from one of two text
 * formats. In the extensive-form block, lines starting with "c", "p" or "t" between the opening
 * and closing markers are collected and passed to GameTreeClass once reading ends. On the
 * normal-form marker, the rest of the reader goes to parseNFG. That method joins the section into
 * one space-separated token stream and walks its brace groups in order: players, their moves,
 * outcomes, then the outcome index list. Any exception is printed, and the method returns null.
 */
package parser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import tree.GameTreeClass;
import tree.Tree;

public class Parser
{
	public Tree parse(byte[] file) 
	{
		Tree tree = null;
		List<String> game = new LinkedList<String>();
		boolean efgfile = false;
		try
		{
			InputStream fis = new ByteArrayInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis, Charset.forName("UTF-8"));
			BufferedReader br = new BufferedReader(isr);
			String line;
			while((line = br.readLine()) != null)
			{
				if(!efgfile)
				{
					if(line.equals("<efgfile>"))
					{
						efgfile = true;
						continue;
					}else if(line.equals("<nfgfile>"))
					{
						// The normal-form section consumes the rest of the stream, so the line
						// loop stops here.
						tree = parseNFG(br);
						break;
					}
				}else{
					if(line.startsWith("c") || line.startsWith("p") || line.startsWith("t"))
					{
						game.add(line);
						continue;
					}
					if(line.equals("</efgfile>"))
						break;
				}
			}
			br.close();
			// If neither marker appeared, tree stays null and null is returned.
			if(efgfile)
				tree = new GameTreeClass(game);
		}
		catch(Exception e)  
		{
			e.printStackTrace();
		}
		return tree;
	}
	
	private Tree parseNFG(BufferedReader br) throws Exception
	{
		String line = null;
		List<String> players = new ArrayList<String>();
		List<String> outcomes = new ArrayList<String>();
		
		//we read all the configuration to memory
		String spec = "";
		while((line = br.readLine()) != null)
		{
			if(line.equals("</nfgfile>"))
				break;
			// The leading space keeps the last token of one line from merging with the first token
			// of the next.
			spec += " " + line;
		}
		StringTokenizer st = new StringTokenizer(spec, " ");
		String token = null;
		//we read players' names
		while(!(token = st.nextToken()).equals("{"));
		while(!(token = st.nextToken()).equals("}"))
			if(token.startsWith("\""))
				players.add(token);
		//we read players' possible moves
		List<String> possibilities[] = new List[players.size()];
		for(int i=0;i<possibilities.length;i++)
			possibilities[i] = new ArrayList<String>();
		while(!(token = st.nextToken()).equals("{"));
		for(int i=0;i<possibilities.length;i++)
		{
			while(!(token = st.nextToken()).equals("{"));
			while(!(token = st.nextToken()).equals("}"))
				if(token.startsWith("\""))
					possibilities[i].add(token);
		}
		//we iterate through the outcome matrix
		while(!(token = st.nextToken()).equals("}")); 
		// There is one outcome group per combination of moves, e.g. two players with 2 and 3 moves
		// give 6 groups.
		int noutcomes = possibilities[0].size();
		for(int i=1;i<possibilities.length;i++)
			noutcomes *= possibilities[i].size();
		while(!(token = st.nextToken()).equals("{"));
		for(int i=0;i<noutcomes;i++)
		{
			while(!(token = st.nextToken()).equals("{"));
			while(!(token = st.nextToken()).equals("}"))
			{
				// A token ending in a comma is joined with the following token into one outcome
				// string, e.g. "3," and "5" become "3,5".
				if(token.endsWith(","))
				{
					String outcome = token;
					token = st.nextToken();
					outcome = outcome + token;
					outcomes.add(outcome);
				}
			}
		}
		//go to the correct place to retrieve the player's 1 payoff
		while(!(token = st.nextToken()).equals("}"));
		int index;
		token = st.nextToken();
		// Tokens are skipped until the first one that parses as an integer, which starts the index
		// list.
		while(true)
		{
			try
			{
				index = parseNumber(token);
				break;
			}catch(NumberFormatException e)
			{
			}
			token = st.nextToken();
		}
		//now, we read the next numbers
		List<Integer> indexes = new ArrayList<Integer>();
		indexes.add(index);
		// One more integer is read for each remaining outcome, so the list holds exactly
		// outcomes.size() entries.
		for(int i=1;i<outcomes.size();i++)
		{
			token = st.nextToken();
			index = parseNumber(token);
			indexes.add(index);
		}
		Iterator<Integer> it = indexes.iterator();

		//we create the matrix
		String matrix[][] = new String[possibilities[0].size()][possibilities[1].size()];
		for(int i=0;i<possibilities[1].size();i++)
			for(int j=0;j<possibilities[0].size();j++)
				matrix[j][i] = outcomes.get(it.next() - 1);
		
		//and build the game tree from the result
		return new GameTreeClass(possibilities, matrix, indexes);
	}
	
	private int parseNumber(String string) throws NumberFormatException
	{
		return Integer.parseInt(string);
	}
}
