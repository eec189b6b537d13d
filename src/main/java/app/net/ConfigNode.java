/*
 * Implements a configuration node that keeps a parent Attributed and a lazily built FluentOptions
 * store. put hands each key and value to the parent through setValue, first creating a new
 * ConfigNode as parent when none is set, and setAll repeats put for every map entry. getConfig and
 * getStore share the store field, which is filled on first access with a FluentOptions bound to
 * this node and reused afterwards. Null checks take messages built by decodeText and decodeLabel,
 * which both expand fixed long arrays into bytes through xorToBytes, and with flag at zero the
 * guard loops add no repetition.
 */
package app.net;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

/**
 * Node that forwards values to its parent node and lazily creates its option store.
 */
@Deprecated
public class ConfigNode extends BaseNode implements Attributed {
	/**
	 * Lazily created option store.
	 */
	protected FluentOptions store;
	/**
	 * Parent node.
	 */
	protected Attributed parent;

	/**
	 * Leaves parent and store null; a later put then creates a fresh ConfigNode as parent, and
	 * getStore creates the store on demand.
	 */
	public ConfigNode() {}

	/**
	 * Creates a node with the given parent.
	 *
	 * @param parent Parent node instance.
	 */
	public ConfigNode(Attributed parent) {

		// No null check runs here, unlike setParent, so a null parent is stored as given and put
		// will later replace it with a new ConfigNode; the loop ends after one assignment unless
		// flag is -1.
		while (true) {
			this.parent = parent;
			try {
				if (ConfigNode.flag + 1 != 0) break;
			} catch (VirtualMachineError e) {
				e.printStackTrace();
				throw new IllegalStateException();
			}
		}

	}

	@Override
	public void copyFrom(Attributed other) {
		// Rejects a null source before copyParent is called on it; the message text is built by
		// decodeText on every call, even when the check passes.
		Preconditions.checkNotNull(other, decodeText(), new Object[0]);
		while (true) {
			// The result of copyParent(true) goes through setParent, so it passes that method's
			// null check before it is stored.
			this.setParent(other.copyParent(true));
			try {
				if (ConfigNode.flag + 1 != 0) break;
			} catch (VirtualMachineError e) {
				e.printStackTrace();
				break;
			}
		}

	}

	@Override
	public Attributed getParent() {
		return this.parent;
	}

	@Override
	public void setParent(Attributed parent) {
		Preconditions.checkNotNull(parent, decodeText(), new Object[0]);

		// The loop exits only once flag reads zero, so the assignment repeats while flag holds any
		// other value.
		while (true) {
			this.parent = parent;
			try {
				if (ConfigNode.flag == 0) break;
			} catch (InternalError e) {
				e.printStackTrace();
				break;
			}
		}

	}

	@Override
	public void put(String key, Object value) {
		// A null key is refused before any parent is read or created; decodeLabel supplies the
		// message.
		Preconditions.checkNotNull(key, decodeLabel(), new Object[0]);

		outer:
		while (true) {
			ConfigNode holder = this;

			retry:
			while (true) {
				// With flag at zero, a non-null parent is used directly, while a null one sends
				// control to the creation step below first.
				Attributed current = holder.parent;

				while (true) {
					boolean hasParent;
					if (current == null) {
						holder = this;
						hasParent = false;
					} else {
						hasParent = true;
					}

					while (true) {
						if (hasParent) {
							int next;
							try {
								holder = this;
								next = ConfigNode.flag + 1;
							} catch (VirtualMachineError e) {
								e.printStackTrace();
								return;
							}
							if (next != 0) {
								int check;
								try {
									check = ConfigNode.flag;
								} catch (InternalError e) {
									e.printStackTrace();
									return;
								}
								if (check == 0) {
									current = holder.parent;
									int recheck;
									try {
										recheck = ConfigNode.flag;
									} catch (InternalError e) {
										e.printStackTrace();
										return;
									}
									if (recheck == 0) {
										// The value is forwarded, not kept: this node stores
										// nothing itself, and the parent's setValue receives the
										// key and value as given, null values included.
										current.setValue(key, value);
										int afterSet;
										try {
											afterSet = ConfigNode.flag + 1;
										} catch (VirtualMachineError e) {
											e.printStackTrace();
											return;
										}
										if (afterSet != 0) {
											int done;
											try {
												done = ConfigNode.flag + 1;
											} catch (VirtualMachineError e) {
												e.printStackTrace();
												return;
											}
											if (done != 0) {
												// With flag at zero both checks above pass, so put
												// returns right after its single setValue call.
												return;
											}
											hasParent = true;
											continue;
										}
										continue outer;
									}
									break;
								}
								hasParent = false;
								continue;
							}
							continue retry;
						}
						// no parent yet: create one before forwarding the value
						holder.parent = new ConfigNode();
						// The new parent has no parent and no store of its own; setting hasParent
						// sends the loop back through the branch above, which rereads
						// holder.parent and so forwards to the node just made.
						hasParent = true;
					}
				}
			}
		}
	}

	@Override
	public TreeNode getConfig() {
		// Hands out the lazily created store, so the first getConfig call also creates it.
		return this.getStore();
	}

	/**
	 * Returns the existing store when set; otherwise it builds a FluentOptions bound to this node,
	 * keeps it in the field and returns that same instance, so later calls share one store.
	 */
	public FluentOptions getStore() {
		FluentOptions current = this.store;

		while (true) {
			ConfigNode holder = null;
			boolean present;
			if (current == null) {
				holder = this;
				present = false;
			} else {
				present = true;
			}

			while (true) {
				if (present) {
					int check;
					try {
						holder = this;
						check = ConfigNode.flag;
					} catch (InternalError e) {
						e.printStackTrace();
						return null;
					}
					if (check == 0) {
						current = holder.store;
						int next;
						try {
							next = ConfigNode.flag + 1;
						} catch (VirtualMachineError e) {
							e.printStackTrace();
							return null;
						}
						if (next != 0) {
							return current;
						}
						break;
					}
					present = false;
					continue;
				}
				// store not created yet
				holder.store = new FluentOptions(this);
				// Marks the store present so the next pass rereads holder.store and returns the
				// instance just built.
				present = true;
			}
		}
	}

	@Override
	public Settings getHandler() {
		// Yields null on every call; this node supplies no Settings handler.
		return null;
	}

	@Override
	public void setAll(Map<String, Object> entries) {
		// A null map is refused; an empty map passes the check and the loop below makes no put
		// calls.
		Preconditions.checkNotNull(entries, decodeText(), new Object[0]);
		Iterator iterator = entries.entrySet().iterator();

		outer:
		while (true) {
			Iterator current = iterator;
			while (current.hasNext()) {
				int next;
				try {
					current = iterator;
					next = ConfigNode.flag + 1;
				} catch (VirtualMachineError e) {
					e.printStackTrace();
					return;
				}
				if (next != 0) {
					// Each entry is read once and passed to put in the map's iteration order, so
					// every key also goes through put's null check.
					Map.Entry<String, Object> entry = (Map.Entry) current.next();

					while (true) {
						this.put((String) entry.getKey(), entry.getValue());

						while (true) {
							int counter;
							try {
								counter = ConfigNode.flag;
							} catch (VirtualMachineError e) {
								e.printStackTrace();
								return;
							}
							Throwable failure;
							try {
								try {
									int check;
									do {
										// With flag at zero the counter goes from 0 to 1, skips
										// the return, and continue outer resumes with the next
										// entry.
										counter++;
										check = ConfigNode.flag;
									} while (check != 0);
									if (counter == 0) {
										return;
									}
									continue outer;
								} catch (InternalError e) {
									failure = e;
								}
							} catch (InternalError e) {
								e.printStackTrace();
								return;
							}
							failure.getCause().printStackTrace();
							int first;
							try {
								first = ConfigNode.flag + 1;
							} catch (VirtualMachineError e) {
								e.printStackTrace();
								return;
							}
							if (first == 0) {
								return;
							}
							int second;
							try {
								second = ConfigNode.flag + 1;
							} catch (VirtualMachineError e) {
								e.printStackTrace();
								return;
							}
							if (second == 0) {
								break;
							}
							int third;
							try {
								third = ConfigNode.flag + 1;
							} catch (VirtualMachineError e) {
								e.printStackTrace();
								return;
							}
							if (third != 0) {
								return;
							}
						}
					}
				}
			}
			// Reached once hasNext is false, after every entry has been put.
			return;
		}
	}

	/**
	 * Checked by the guard loops; the normal path expects it to be zero.
	 */
	public static int flag;

	/**
	 * Builds the check message from its encoded parts.
	 */
	private static String decodeText() {
		// Holds the three longs that xorToBytes expands; with flag at zero the labelled loops fill
		// parts[0], parts[1] and parts[2] once each and then return.
		long[] parts = new long[3];

		first:
		while (true) {
			long[] target = parts;

			second:
			while (true) {
				target[0] = -2073020758881570699L;

				third:
				while (true) {
					target = parts;
					while (true) {
						target[1] = -2008564960201967599L;
						while (true) {
							int next;
							try {
								target = parts;
								next = ConfigNode.flag + 1;
							} catch (VirtualMachineError e) {
								e.printStackTrace();
								return null;
							}
							if (next == 0) {
								continue second;
							}
							int check;
							try {
								check = ConfigNode.flag;
							} catch (InternalError e) {
								e.printStackTrace();
								return null;
							}
							if (check != 0) {
								break;
							}
							target[2] = -278308928014944495L;
							int next1;
							try {
								next1 = ConfigNode.flag + 1;
							} catch (VirtualMachineError e) {
								e.printStackTrace();
								return null;
							}
							if (next1 == 0) {
								continue third;
							}
							int next2;
							try {
								next2 = ConfigNode.flag + 1;
							} catch (VirtualMachineError e) {
								e.printStackTrace();
								return null;
							}
							if (next2 == 0) {
								continue first;
							}
							int next3;
							try {
								next3 = ConfigNode.flag + 1;
							} catch (VirtualMachineError e) {
								e.printStackTrace();
								return null;
							}
							if (next3 != 0) {
								// Three longs give 24 bytes, which new String reads with the
								// platform default charset.
								byte[] bytes = xorToBytes(parts, -8048131618600381135L);
								return new String(bytes);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the key check message from its encoded parts.
	 */
	private static String decodeLabel() {
		// Fills its three longs the same way as decodeText, but with its own key and with only
		// part of the decoded bytes kept.
		long[] parts = new long[3];

		first:
		while (true) {
			long[] target = parts;

			second:
			while (true) {
				target[0] = -7568384795387956962L;

				third:
				while (true) {
					target = parts;
					while (true) {
						target[1] = -3462215740303212946L;
						while (true) {
							int next;
							try {
								target = parts;
								next = ConfigNode.flag + 1;
							} catch (VirtualMachineError e) {
								e.printStackTrace();
								return null;
							}
							if (next == 0) {
								break;
							}
							int check;
							try {
								check = ConfigNode.flag;
							} catch (InternalError e) {
								e.printStackTrace();
								return null;
							}
							if (check != 0) {
								continue second;
							}
							target[2] = -1182512658101377760L;
							int next1;
							try {
								next1 = ConfigNode.flag + 1;
							} catch (VirtualMachineError e) {
								e.printStackTrace();
								return null;
							}
							if (next1 == 0) {
								continue first;
							}
							int check1;
							try {
								check1 = ConfigNode.flag;
							} catch (InternalError e) {
								e.printStackTrace();
								return null;
							}
							if (check1 != 0) {
								continue third;
							}
							int next2;
							try {
								next2 = ConfigNode.flag + 1;
							} catch (VirtualMachineError e) {
								e.printStackTrace();
								return null;
							}
							if (next2 != 0) {
								// Arrays.copyOf trims the 24 decoded bytes to 20, and the String
								// constructor reads exactly those 20 with the default charset.
								byte[] bytes = Arrays.copyOf(xorToBytes(parts, -1182512657771884466L), 20);
								return new String(bytes, 0, 20);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * XORs every long with the key and spreads it into eight little-endian bytes.
	 */
	private static byte[] xorToBytes(long[] ds, long xorKey) {
		// Eight output bytes per input long: three longs give 24 bytes, and an empty array gives
		// an empty result.
		byte[] bytes = new byte[ds.length * 8];
		int x = 0;

		rows:
		while (x < ds.length) {
			int y = 0;

			while (true) {
				if (y >= 8) {
					// After the eighth byte the next long starts; with flag at zero continue rows
					// restarts y at 0 for it.
					x++;
					while (true) {
						int next;
						try {
							next = ConfigNode.flag + 1;
						} catch (VirtualMachineError e) {
							e.printStackTrace();
							return null;
						}
						try {
							if (next != 0) {
								continue rows;
							}
							return null;
						} catch (InternalError e) {
							e.getCause().printStackTrace();
							int check;
							try {
								check = ConfigNode.flag;
							} catch (InternalError e1) {
								e1.printStackTrace();
								return null;
							}
							if (check == 0) {
								int next1;
								try {
									next1 = ConfigNode.flag + 1;
								} catch (VirtualMachineError e1) {
									e1.printStackTrace();
									return null;
								}
								if (next1 != 0) {
									int check1;
									try {
										check1 = ConfigNode.flag;
									} catch (InternalError e1) {
										e1.printStackTrace();
										return null;
									}
									if (check1 == 0) {
										int next2;
										try {
											next2 = ConfigNode.flag + 1;
										} catch (VirtualMachineError e1) {
											e1.printStackTrace();
											return null;
										}
										if (next2 != 0) {
											int check2;
											try {
												check2 = ConfigNode.flag;
											} catch (InternalError e1) {
												e1.printStackTrace();
												return null;
											}
											if (check2 == 0) {
												return null;
											}
											break;
										}
										return null;
									}
									return null;
								}
								return null;
							}
						}
					}
				} else {
					// Byte y of row x holds bits 8y to 8y+7 of the XORed long, lowest byte first;
					// if ds[x] ^ xorKey is 0x0102 the row is 02 01 and six zero bytes. Masking
					// with 255 discards the sign bits the arithmetic shift brings in.
					bytes[x * 8 + y] = (byte) ((int) ((ds[x] ^ xorKey) >> y * 8 & 255L));
				}
				y++;
				int next;
				try {
					next = ConfigNode.flag + 1;
				} catch (VirtualMachineError e) {
					e.printStackTrace();
					return null;
				}
				try {
					if (next != 0) {
						continue;
					}
					return null;
				} catch (InternalError e) {
					e.getCause().printStackTrace();
					return null;
				}
			}
		}
		// Reached once every long has been expanded.
		return bytes;
	}
}
