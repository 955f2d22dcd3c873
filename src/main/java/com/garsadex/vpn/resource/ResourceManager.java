/*
 * Turns a resource XML document into lookup tables of resources, groups and quick-link entries.
 * loadRcXml clears every table, parses the text, keeps the Resource element as rootConfig, then
 * runs parseRc, parseRcGroups and parseEasylink in that order, because group listing reads the
 * per-group lists parseRc fills. parseRc rewrites each resource's host and port text into "ips"
 * and "ports" lists, resolving names through the Dns section. It then files each resource as
 * default-authorized, or as visible and grouped, using isExcludedRc. Each parsed element may be a
 * list or a single map, and every parse step accepts both.
 */
package com.garsadex.vpn.resource;

import android.text.TextUtils;

import com.garsadex.sdk.utils.SFLogN;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResourceManager {
		public static boolean enabled = true;
		
		// config related data
		public Map<String, Object> dnsCache = null;
		/**
		 * Created by loadSdRcSet on first use and refilled on each call; keys are resource ids and
		 * every value is true.
		 */
		public Map<String, Boolean> sdRcIds = null;
		public Map<String, Boolean> fileLockIds = null;
		public boolean hasAuthRc = false;
		/**
		 * Set by isExcludedRc for type 2 resources, and by parseRc while connected when
		 * otherRcFlag is set but this one is not.
		 */
		public boolean allTcpRcFlag = false;
		public boolean otherRcFlag = false;
		public ArrayList<Integer> typeList = null;
		
		// resource related data
		public ArrayList<Map<String, Object>> groupsWithRc = new ArrayList<Map<String, Object>>();
		/**
		 * Group maps keyed by "id"; groupsWithRc keeps only those groups that own at least one
		 * visible resource.
		 */
		public Map<String, Map<String, Object>> rcGroupsById = new HashMap<String, Map<String, Object>>();
		public Map<String, ArrayList<Map<String, Object>>> rcByGroupId = new HashMap<String, ArrayList<Map<String, Object>>>();
		/**
		 * Every parsed resource by "id", excluded or not; a later duplicate id replaces the
		 * earlier one.
		 */
		public Map<String, Map<String, Object>> rcById = new HashMap<String, Map<String, Object>>();
		public Map<String, Map<String, Object>> elinkRcById = new HashMap<String, Map<String, Object>>();
		public Map<String, Object> rootConfig = new HashMap<String, Object>();
		public ArrayList<Map<String, Object>> pendingTcpRc = new ArrayList<Map<String, Object>>();
		public ArrayList<Map<String, Object>> pendingRcList = new ArrayList<Map<String, Object>>();
		public Map<String, Map<String, Object>> shadowRcById = new HashMap<String, Map<String, Object>> ();
		public Map<String, Map<String, Object>> filteredRcById = new HashMap<String, Map<String, Object>>();
		public Map<String, String> extraParams = new HashMap<String,String>();
		
		static public ResourceManager instance = null;
		
		public static synchronized ResourceManager getInstance() {
			if (instance == null) {
				instance = new ResourceManager();
			}
			
			return instance;
		}
		
		private void resetState() {
			this.allTcpRcFlag = false;
			this.otherRcFlag = false;
			this.hasAuthRc = false;
			
			if (this.rootConfig != null)
				this.rootConfig.clear();
			
			clearGroupMap(this.rcByGroupId);
			clearRcMap(this.rcGroupsById);
			clearRcMap(this.rcById);
			clearRcMap(this.elinkRcById);
			clearRcMap(this.shadowRcById);
			clearRcMap(this.filteredRcById);
							
			clearList(this.groupsWithRc);
			clearList(this.pendingTcpRc);
			clearList(this.pendingRcList);
			
			if (this.extraParams != null)
				this.extraParams.clear();
		}
		
		private void parseRc() {
			if(this.rootConfig == null)
				return;

			Object objRcs = this.rootConfig.get("Rcs");
			
			// A String value is treated as holding no entries.
			if (objRcs == null || objRcs instanceof String) 
				return;
			
			
			Object objRc = ((Map)objRcs).get("Rc");
			
			if (objRc == null)
				return;
			
			ArrayList<Map<String, Object>> rcList = new ArrayList<Map<String, Object>>();
			
			// A single Rc arrives as one map and is wrapped in a list, so the loop below handles
			// both shapes.
			if (objRc instanceof ArrayList) {
				rcList = (ArrayList) objRc;
			} else if(objRc instanceof Map) {
				rcList.add((Map)objRc);
			}
			
			// Built once per parse from the Dns section and shared by every resource's host
			// resolution.
			Map<String, Object> dnsMap = this.buildDnsMap();
			
			for (int i = 0; i < rcList.size(); i++) {
				Map<String, Object> it = rcList.get(i);
				// The return value is ignored: on failure the resource gets no "ips" entry, which
				// the last check in isExcludedRc then hides.
				RcHelper.applyHostPort(it, dnsMap);
				String lid = (String) it.get("id");

				rcById.put(lid, it);

				// Default-authorized entries only raise hasAuthRc and are never grouped or
				// filtered.
				if (RcHelper.isDefaultAuthorized(it)){
					hasAuthRc = true;
				} else {	
					if (!this.isExcludedRc(it)){
						String gid = (String) it.get("rc_grp_id");
						ArrayList<Map<String, Object>> item = rcByGroupId.get(gid);
						if (item == null) {
							item = new ArrayList<Map<String, Object>>();
							rcByGroupId.put(gid, item);
						}
						item.add(it);

						filteredRcById.put(lid, it);
					}
				}
			}
			
			// When type 1 non-remote-desktop resources were seen but no type 2 one, allTcpRcFlag
			// is still switched on while connected.
			if (!this.isAllTcpRc() && this.hasOtherRc()) {
				SFLogN.debug("ResourceManager", "all tcp rc");
				if(ConfigStore.getInstance().isConnected())
					this.allTcpRcFlag = true;
			}
		}
		
		private void parseRcGroups() {
			if (this.rootConfig == null)
				return;
			
			this.groupsWithRc.clear();
			
			Object objGroups = this.rootConfig.get("RcGroups");
			
			if (objGroups == null || objGroups instanceof String) 
				return;
			
			
			ArrayList<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();
					
			Object objGroup = ((Map)objGroups).get("Group");
			
			if (objGroup == null)
				return;
			
			if (objGroup instanceof ArrayList) {
				groupList = (ArrayList<Map<String, Object>>) objGroup;
			} else if(objGroup instanceof Map) {
				groupList.add((Map)objGroup);
			}
			
			for (int i = 0; i < groupList.size(); i++) {
				Map<String, Object> group = groupList.get(i);
				String gid = (String) group.get("id");
				rcGroupsById.put(gid, group);

				// Groups without visible resources are still indexed in rcGroupsById but left out
				// of groupsWithRc.
				if (rcByGroupId.get(gid) != null)
					groupsWithRc.add(group);
			}
		}
		
		private void parseEasylink() {
			if (this.rootConfig == null)
				return;
			
			Object objEasylink = this.rootConfig.get("Easylink");
			
			if (objEasylink == null || objEasylink instanceof String)
				return;
						
			ArrayList<Map<String, Object>> elinkList = new ArrayList<Map<String, Object>>();
					
			Object objElink = ((Map)objEasylink).get("ElnkRc");
			
			if (objElink == null)
				return;
			
			if (objElink instanceof ArrayList) {
				elinkList = (ArrayList<Map<String, Object>>) objElink;
			} else if(objElink instanceof Map) {
				elinkList.add((Map)objElink);
			}
			
			for (Map<String,Object> item : elinkList) {
				// Quick-link entries use the capitalised key "Id", unlike resources and groups.
				String id = (String) item.get("Id");
				this.elinkRcById.put(id, item);
			}
		}
		
		/**
		 * Collects the comma-separated ids in SD/rclist/rclist, but only when SD/Global/enable
		 * equals "1"; otherwise the set stays empty. Example: "3,7" gives {3, 7}. Ids are not
		 * trimmed.
		 */
		private Map<String, Boolean> loadSdRcSet() {
			if (this.sdRcIds == null)
				this.sdRcIds = new HashMap<String, Boolean>();
			else 
				this.sdRcIds.clear();
						
			Map<String, Object> resource = this.rootConfig;
						
			Map<String, Object> sd = (Map<String, Object>) resource.get("SD");
						
			if (sd == null)
				return this.sdRcIds;

			Map<String, String> global = (Map<String, String>) sd.get("Global");
			if (global == null)
				return this.sdRcIds;
			
			String enable = global.get("enable");
			if (!enable.equals(ConfigStore.ENABLED_VALUE))
				return this.sdRcIds;

			Map<String, String> rclist = (Map<String, String>) sd.get("rclist");
			if (rclist == null)
				return this.sdRcIds;
			
			String ids = rclist.get("rclist");
			if (ids.trim().equals(""))
				return this.sdRcIds;
			
			String[] idlist = ids.split(",");
			for (int i = 0; i < idlist.length; i++) {
				String it = idlist[i];
				this.sdRcIds.put(it, true);
			}
			
			return this.sdRcIds;
		}
		
		/**
		 * Splits FileLock/data on ";" and keeps the text before the first ":" of each entry as an
		 * id. Example: "12:x;;34:y" gives {12, 34}, and the blank middle entry is skipped.
		 */
		private Map<String, Boolean> loadFileLockSet() {
			if (this.fileLockIds == null)
				this.fileLockIds = new HashMap<String, Boolean>();
			else
				this.fileLockIds.clear();
			
			Map<String, Object> resource = this.rootConfig;
			
			Map<String, Object> fileLock = (Map<String, Object>) resource.get("FileLock");
			if (fileLock == null)
				return this.fileLockIds;
			
			String data = (String) fileLock.get("data");
			if (data.trim().equals(""))
				return this.fileLockIds;
			
			String[] idlist = data.split(";");
			for (int i = 0; i < idlist.length; i++) {
				String it = idlist[i];
				if (it.trim().equals(""))
					continue;
				
				String[] items = it.split(":");
				this.fileLockIds.put(items[0], true);
			}
			
			return this.fileLockIds;
		}
		
		public Map<String, String> getDnsConfig() {
			if (this.rootConfig == null)
				return null;
			
			Object objDns = this.rootConfig.get("Dns");
			
			if (objDns == null || !(objDns instanceof Map))
				return null;
			
			return (Map<String,String>) objDns;
		}
		
		public boolean isAllTcpRc() {
			return allTcpRcFlag;
		}
		
		public boolean hasOtherRc() {
			return otherRcFlag;
		}
		
		@SuppressWarnings("unchecked")
		public Map<String, Object> buildDnsMap() {
			if (this.dnsCache == null)
				this.dnsCache = new HashMap<String, Object>();
			else 
				this.dnsCache.clear();
						
			Map<String, Object> resource = this.rootConfig;
						
			Map<String, Object> dns = (Map<String, Object>) resource.get("Dns");
						
			if (dns == null)
				return this.dnsCache;
			
			String data = (String) dns.get("data");
			if (data == null || data.trim().equals(""))
				return this.dnsCache;
			
			String[] idlist = data.split(";");
			for (int i = 0; i < idlist.length; i++) {
				String it = idlist[i];
				if (it.trim().equals(""))
					continue;
				
				String[] items = it.split(":");
				if (items.length == 3)
					this.dnsCache.put(items[1], items[2]);
			}
			
			return this.dnsCache;
		}
		
		
			/**
			 * Decides whether a resource is hidden from the grouped lists, updating allTcpRcFlag
			 * and otherRcFlag as it goes. Rules are checked in order. attr bit 0x4 or 0x8 hides
			 * it. Bit 0x1 with the tunnel up hides it after flagging type 2 or type 1. Then come
			 * svc "vipall" without the tunnel, listed SD or FileLock ids, type 0 fileshare, and
			 * type 0 non-http services with enable_disguise "1". Example: attr "5" is 0b101, so
			 * bit 0x4 is set and it is hidden.
			 */
			private boolean isExcludedRc(Map<String, Object> rc) {
				// Both sets are rebuilt from rootConfig on every call.
				Map<String, Boolean> sdRcSet = this.loadSdRcSet();
				Map<String, Boolean> fileLockRcSet = this.loadFileLockSet();
				
				int type = Integer.parseInt((String) rc.get("type"));
				int att = Integer.parseInt((String) rc.get("attr"));
				String s = rc.get("svc").toString().toLowerCase();
				String id = (String) rc.get("id");
				
				ConfigStore config = ConfigStore.getInstance();
				boolean tpc_connected = config.isTunnelUp();
		        
					if (((att) & 0xC) != 0) {
						return true;
					} else if (((att) & 0x1) != 0 && tpc_connected) {
						if (2 == type)
							allTcpRcFlag = true;
						else if (1 == type && !isRemoteDesktopService(s))
							otherRcFlag = true;
						return true;
					}
					// 不显示VIP服务资源
					else if (s.equals("vipall") && !tpc_connected) {
						return true;
					}
					else if (sdRcSet != null && sdRcSet.get(id) != null) {
						return true;
					}
					else if (fileLockRcSet != null
							&& fileLockRcSet.get(id) != null) {
						return true;
					}
					else if (type == 0) {
						if(s.equals("fileshare")){
							return true;
						}
						if (!s.equals("http") && !s.equals("https")
								&& rc.get("enable_disguise").toString()
								.equals(ConfigStore.ENABLED_VALUE)) {
							return true;
						}
					}

					// Type 2 stays visible while the tunnel is up; otherwise it needs option
					// Other.pptp_grpolicy equal to "1" and then still faces the ips check.
					if (2 == type) {
						if(tpc_connected){
							allTcpRcFlag = true;
							return false;
						}

						String pptpPolicy = (String) config.getOptionValue(3,
								"Other.pptp_grpolicy");

						if (pptpPolicy == null
								|| !pptpPolicy.equals(ConfigStore.ENABLED_VALUE))
							return true;
					}

					if (1 == type && !isRemoteDesktopService(s))
						otherRcFlag = true;

					// A resource that applyHostPort left without an "ips" list is hidden.
					return rc.get("ips") == null ? true : false;
			
		}

		/**
		 * Blank input returns false and leaves the previous tables untouched. Otherwise the whole
		 * rebuild runs under the instance lock, and a null parse leaves an empty rootConfig and
		 * returns false.
		 */
		public boolean loadRcXml(String rcXml) {
			SFLogN.debug("ResourceManager", "RcXml:"+rcXml);
			if (rcXml == null || rcXml.length() <= 0)
				return false;
			
			synchronized(this) {
			
				this.resetState();
				
				this.rootConfig = XmlReader.parse(rcXml);
				if (this.rootConfig == null){
					this.rootConfig = new HashMap<String, Object>();
					return false;
				}

				this.rootConfig = (Map<String, Object>) this.rootConfig.get("Resource");

				this.parseRc();

				this.parseRcGroups();

				this.parseEasylink();
			
				return true;
			}
		}
		
		private void clearRcMap(Map<String, Map<String, Object>> map) {
			if (map == null)
				return;
			map.clear();
		}
	    
	    private void clearList(ArrayList<Map<String, Object>> list) {
			if (list == null)
				return;
			list.clear();
		}
		
		private void clearGroupMap(Map<String, ArrayList<Map<String, Object>>> map) {
			if (map == null)
				return;
			map.clear();
		}


		/**
		 * Expects a lowercase name, as callers pass. It matches terminal service, remoteapp and
		 * sharedesk exactly, and any name ending in virtualdesk; empty or null gives false.
		 */
		public boolean isRemoteDesktopService(String s) {
			if (TextUtils.isEmpty(s)) {
				return false;
			}

			boolean isTerminalService = s.equals("Terminal Service"
					.toLowerCase());
			boolean isRemoteApp = s.equals("REMOTEAPP".toLowerCase());
			boolean isShareDesk = s.equals("SHAREDESK".toLowerCase());
			boolean isVirtualDesk = s.endsWith("VIRTUALDESK".toLowerCase());

			return (isTerminalService || isRemoteApp || isShareDesk || isVirtualDesk);
		}

		/**
		 * Scans every parsed resource, including excluded and default-authorized ones, into a new
		 * list ordered by HashMap iteration.
		 */
		public ArrayList<Map<String, Object>> getRcByType(int type) {
			ArrayList<Map<String, Object>> rcs = new ArrayList<Map<String, Object>>();
			Set<String> keys = rcById.keySet();
			for (String key : keys) {
				Map<String, Object> rc = rcById.get(key);
				int rcType = Integer.parseInt((String) rc.get("type"));
				if (rcType == type) {
					rcs.add(rc);
				}
			}
			return rcs;
		}

		
		
		/**
		 *  资源配置解析辅助方法.
		 *
		 */
		public static class RcHelper{
			
			 /**
			  * 还原XML转义字符。
			  */
		    public static String unescapeXml(String data) {
		        if(data == null)
		            return "";
		        // &amp; is replaced last so that "&amp;lt;" becomes "&lt;" rather than "<".
		        return data.replaceAll("&quot;", "\"")
		                   .replaceAll("&quos;", "'")
		                   .replaceAll("&lt;", "<")
		                   .replaceAll("&gt;", ">")
		                   .replaceAll("&amp;", "&");
		    }
		    		    
		    /**
		     * Fills rc with parallel "ips" (host_from, host_to) and "ports" (port_from, port_to)
		     * lists built from its ";"-separated host and port fields. Entry i of one pairs with
		     * entry i of the other, and "a~b" marks a range. Returns rc when at least one entry
		     * survives; otherwise it returns null without adding the lists.
		     */
		    @SuppressWarnings("unchecked")
		    public static Map<String, Object> applyHostPort(Map<String, Object> rc, Map<String, Object> dnsMap) {
		        if(rc == null)
		            return null;

		        String svc = rc.get("svc").toString().toLowerCase();
		        
		        int type = Integer.parseInt((String) rc.get("type"));

		        // 处理host字段
		        String host = unescapeXml(rc.get("host").toString());
		        // Escapes a "%" not followed by a digit: "a%b" becomes "a%25b" and a trailing "%"
		        // becomes "%25", while "%3" is left alone.
		        host = host.replaceAll("%([^\\d]|$)", "%25$1");
		        String[] hostArr;
		        if (host.trim().equals(""))
					hostArr = new String[0];
				else 
					hostArr = host.split(";");
		        ArrayList<Map<String,Object>> ips = new ArrayList<Map<String,Object>>();        

		        // 处理port字段
		        String port = unescapeXml(rc.get("port").toString());
		        
		        String[] portArr;
		        if (port.trim().equals(""))
		        	portArr = new String[0];
		        else
		        	portArr = port.split(";");
		        ArrayList<Map<String,String>> ports = new ArrayList<Map<String,String>>();
		        // These services get empty lists and skip the count check, so their host and port
		        // text never hides them.
		        if(svc.equals("REMOTEAPP".toLowerCase())
		                || svc.equals("SHAREDESK".toLowerCase())
		                || svc.equals("VIRTUALDESK".toLowerCase())){
		        	rc.put("ips", ips);
		    		rc.put("ports", ports);
		            return rc;
		        }

		        //ips和ports中主机应该保持对应关系
		        if(hostArr.length != portArr.length)
		        {
		        	return null;
		        }
		        
		        for (int i = 0; i < hostArr.length; i++) {
		        	Map<String,Object> ipItem = new HashMap<String,Object>();
		        	Map<String,String> portItem = new HashMap<String,String>();
		        	
		        	String item = hostArr[i];

					// Skipping by index keeps host i paired with portArr[i].
					if (item.trim().equals(""))
						continue;
					
					String[] addr = item.split("~");
					int addLen = addr.length;

					String host_from = addr[0];
					String host_to;
					// Type 0 hosts are kept as written; other types must resolve to an IPv4
					// address, or the entry is dropped.
					if(type != 0)
						host_from = resolveHost(host_from, dnsMap);
						
					if(host_from == null) 
						continue;

					if (addLen > 1) {
						host_to = addr[1];
						
						if(type != 0)
							host_to = resolveHost(host_to, dnsMap);
						if (host_to == null) {
							continue;
						}	
					} else {
						host_to = host_from;
					}

					ipItem.put("host_from", host_from);
					ipItem.put("host_to", host_to);
					
					String itemPort = portArr[i];
					// Example: "80~90" gives port_from 80 and port_to 90, and "443" gives 443 for
					// both.
					String[] prt = itemPort.split("~");
					
					if (prt.length > 1) {
						portItem.put("port_from", prt[0]);
						portItem.put("port_to", prt[1]);
					} else {
						portItem.put("port_from",prt[0]);
						portItem.put("port_to",prt[0]);
					}
					

					ips.add(ipItem);
					ports.add(portItem);
			
		        }

		        if (ips.size() > 0) {
		        	rc.put("ips", ips);
		    		rc.put("ports", ports);
		            return rc;
		        }
		        return null;
		    }

		    /**
		     * 将主机解析为IP地址，无法解析时返回null。
		     */
		    static public String resolveHost(String host,Map<String, Object> dnsCache) {
		        String dns_host;
                // 查找"://"位置
		        int index = host.indexOf("://");
                // 含有主机
                if(index != -1) {
                    dns_host = host.substring("://".length() + index);
                    // 去掉端口
                    index = dns_host.indexOf(":");
                    if (index != -1) {
                        dns_host = dns_host.substring(0, index);
                    }
                    // 去掉路径
                    index = dns_host.indexOf("/");
                    if (index != -1) {
                        dns_host = dns_host.substring(0, index);
                    }
                } else {
                	// 截取域名或IP地址
                    String ipCandidate = host.split("[:/]")[0];
                    // 匹配ip
                    Pattern pattern = Pattern.compile("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}");
                    Matcher matcher = pattern.matcher(ipCandidate);
                    if(matcher.matches()) {
                    	// 是ip地址，直接返回
                        return ipCandidate;
                    }
                    // Otherwise the whole text, port included, is the cache key, so "srv:80" is
                    // looked up as "srv:80".
                    dns_host = host;
                }

                // 去掉\\
			    index = dns_host.indexOf("\\\\");
                // A UNC-style \\srv\share reduces to srv.
                if (index != -1) {
                    dns_host = dns_host.substring(index + "\\\\".length());
                    index = dns_host.indexOf("\\");
                    if (index != -1) {
                        dns_host = dns_host.substring(0, index);
                    }
                }

                // dns缓存搜索
	            String keyString = null;
				if (dnsCache != null && dnsCache.get(dns_host)!=null) {
					keyString = dns_host;
					dns_host = dnsCache.get(dns_host).toString();
	            }
				
				// When the host came from the cache, only that key text is replaced in the
				// original; a host already in IPv4 form is returned unchanged.
				if(dns_host.matches("(([0-9]{1,3})(\\.[0-9]{1,3}){3})")){
					return keyString == null ? host : host.replace(keyString, dns_host);
				}else{
					return null;
				}
		   	}
		    
		    
		    /**
		     * 是否为id为-99且已授权的资源。
		     */
		    public static boolean isDefaultAuthorized(Map<String, Object> more) {
		    	if (more == null) {
		    		return false;
				}
		    	
		    	String id = (String) more.get("id");
		    	String authorization = (String) more.get("authorization");
		    	
		    	boolean isOld = id.equals("-99");
		    	return isOld && authorization.equals(ConfigStore.ENABLED_VALUE);
		    }
		}
}
