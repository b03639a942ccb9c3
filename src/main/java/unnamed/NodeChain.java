/*
 * Static helpers that work out bitmasks of node kinds and act on them. nodeKindMask and
 * modifierKindMask set bits from the interfaces a node or element implements, and node masks are
 * cached per class. aggregateKindMask ORs a delegating node's own bits with those of its
 * delegates. propagateKinds splits a mask between a delegating node and its delegate chain, and
 * dispatchKinds invalidates per bit. Phase 0 applies only to nodes that auto-invalidate. Phase 1
 * increments the position observer count, while phase 2 decrements it and also calls onDetached.
 */
package unnamed;

public abstract class NodeChain {
   /**
    * Maps a node class to its computed kind mask.
    */
   public static final ClassIntMap kindCache;

   static {
      kindCache = new ClassIntMap();
   }

   public static final void propagateKinds(ModifierNode node, int kinds, int phase) {
      if(node instanceof DelegatingNode) {
         DelegatingNode delegating = (DelegatingNode)node;
         // Kinds the delegating node handles itself are dispatched on it, and the rest go to its
         // delegates. For example, kinds 6 with selfKinds 4 dispatch 4 here and pass 2 to each
         // delegate.
         int selfKinds = delegating.selfKindSet;
         dispatchKinds(node, selfKinds & kinds, phase);
         int delegateKinds = kinds & ~selfKinds;
         for(ModifierNode delegate = delegating.delegate; delegate != null; delegate = delegate.child) {
            propagateKinds(delegate, delegateKinds, phase);
         }
         return;
      }

      dispatchKinds(node, node.kindSet & kinds, phase);
   }

   public static final void dispatchKinds(ModifierNode node, int kinds, int phase) {
      // Phase 0 does nothing for nodes that do not auto-invalidate.
      if(phase != 0 || node.shouldAutoInvalidate()) {
         if((kinds & 2) != 0 && node instanceof MeasuringNode) {
            ContextSupport.invalidateMeasurement((MeasuringNode)node);
            // Only phase 2 also invalidates the coordinator's layer.
            if(phase == 2) {
               NodeUtils.requireCoordinator(node, 2).invalidateLayer();
            }
         }

         // Bits 128 and 4194304 are ignored in phase 2.
         if((kinds & 128) != 0 && phase != 2) {
            NodeUtils.requireLayoutNode(node).invalidateMeasurements();
         }

         if((4194304 & kinds) != 0 && phase != 2) {
            NodeUtils.requireLayoutNode(node).invalidateLayout(false);
         }

         // Phase 1 adds a position observer and phase 2 removes one, while phase 0 leaves the
         // count alone.
         if((256 & kinds) != 0 && node instanceof PositionAwareNode) {
            if(phase != 1) {
               if(phase == 2) {
                  TreeLayoutNode layoutNode = NodeUtils.requireLayoutNode(node);
                  layoutNode.setPositionObserverCount(layoutNode.positionObserverCount - 1);
               }
            } else {
               TreeLayoutNode layoutNode = NodeUtils.requireLayoutNode(node);
               layoutNode.setPositionObserverCount(layoutNode.positionObserverCount + 1);
            }

            if(phase != 2) {
               TreeLayoutNode layoutNode = NodeUtils.requireLayoutNode(node);
               // Scheduling requires observers, a node that is attached and not released, and no
               // callback already scheduled.
               if(layoutNode.positionObserverCount != 0 && !layoutNode.isDetached() && !layoutNode.isReleased() && !layoutNode.positionCallbackScheduled) {
                  OwnerView owner = (OwnerView)Owners.ownerOf(layoutNode);
                  PendingList pending = owner.callbackRegistry.pending;
                  // Only a positive count adds the node to the pending list and marks it
                  // scheduled. scheduleCallbacks runs whenever the count is non-zero.
                  if(layoutNode.positionObserverCount > 0) {
                     pending.items.add(layoutNode);
                     layoutNode.positionCallbackScheduled = true;
                  }

                  owner.scheduleCallbacks(null);
               }
            }
         }

         if((kinds & 4) != 0 && node instanceof DrawingNode) {
            DrawInvalidation.invalidateDraw((DrawingNode)node);
         }

         if((kinds & 8) != 0 && node instanceof SemanticsProvider) {
            NodeUtils.requireLayoutNode(node).semanticsInvalidated = true;
         }

         if((kinds & 64) != 0 && node instanceof ParentDataNode) {
            // Marks parent data dirty on the measure pass delegate and, when present, on the
            // lookahead delegate.
            LayoutDelegate layoutDelegate = NodeUtils.requireLayoutNode((ParentDataNode)node).layoutDelegate;
            layoutDelegate.measurePassDelegate.parentDataDirty = true;
            LookaheadDelegate lookahead = layoutDelegate.lookaheadDelegate;
            if(lookahead != null) {
               lookahead.parentDataDirty = true;
            }
         }

         if((kinds & 2048) != 0 && node instanceof FocusPropertiesProvider) {
            FocusPropertiesProvider provider = (FocusPropertiesProvider)node;
            // The probe result is cleared before the apply, so a non-null value afterwards comes
            // from this provider's call.
            FocusPropertiesProbe.result = null;
            provider.applyFocusProperties(FocusPropertiesProbe.scope);
            if(FocusPropertiesProbe.result != null) {
               ModifierNode providerNode = (ModifierNode)provider;
               if(!providerNode.node.attached) {
                  StateErrors.fail("visitChildren called on an unattached node");
               }

               // Invalidates every focus target below this node.
               NodeVector stack = new NodeVector(new ModifierNode[16]);
               ModifierNode root = providerNode.node;
               ModifierNode first = root.child;
               // If the root has no child, the walk starts from the nodes addChildren pushes for
               // the root.
               if(first == null) {
                  NodeUtils.addChildren(stack, root);
               } else {
                  stack.add(first);
               }

               while(true) {
                  int size = stack.size;
                  if(size == 0) {
                     break;
                  }
                  size--;
                  ModifierNode current = (ModifierNode)stack.removeAt(size);
                  // A subtree whose aggregate kinds lack bit 1024 holds no focus targets, so only
                  // its children are queued.
                  if((current.aggregateChildKindSet & 1024) == 0) {
                     NodeUtils.addChildren(stack, current);
                     continue;
                  }

                  // Moves down the child chain to the first node with bit 1024.
                  for(; current != null; current = current.child) {
                     if((current.kindSet & 1024) != 0) {
                        NodeVector branches = null;
                        while(current != null) {
                           if(current instanceof FocusTarget) {
                              FocusTarget target = (FocusTarget)current;
                              FocusInvalidationManager manager = ((OwnerView)NodeUtils.requireOwner(target)).getFocusOwner().invalidationManager;
                              // add returns true only for a newly added target, so an invalidation
                              // is scheduled once for each new target.
                              if(manager.focusTargets.add(target)) {
                                 manager.scheduleInvalidation();
                              }
                           } else if((current.kindSet & 1024) != 0 && current instanceof DelegatingNode) {
                              ModifierNode delegate = ((DelegatingNode)current).delegate;
                              int matches = 0;
                              for(; delegate != null; delegate = delegate.child) {
                                 if((delegate.kindSet & 1024) != 0) {
                                    // The first matching delegate replaces current in place. From
                                    // a second match onward, current and each further match go
                                    // into branches to be visited later.
                                    if(++matches == 1) {
                                       current = delegate;
                                    } else {
                                       if(branches == null) {
                                          branches = new NodeVector(new ModifierNode[16]);
                                       }

                                       if(current != null) {
                                          branches.add(current);
                                          current = null;
                                       }

                                       branches.add(delegate);
                                    }
                                 }
                              }

                              // Exactly one match continues the loop with that delegate. Otherwise
                              // the next saved branch is popped, and the loop ends when current is
                              // null.
                              if(matches == 1) {
                                 continue;
                              }
                           }

                           current = NodeUtils.pop(branches);
                        }
                        // Leaves this child chain, and nodes further down it are not pushed onto
                        // the stack here.
                        break;
                     }
                  }
               }
            }
         }

         if((kinds & 4096) != 0 && node instanceof FocusEventListenerNode) {
            FocusEventListenerNode listener = (FocusEventListenerNode)node;
            FocusInvalidationManager manager = ((OwnerView)NodeUtils.requireOwner(listener)).getFocusOwner().invalidationManager;
            if(manager.focusEventNodes.add(listener)) {
               manager.scheduleInvalidation();
            }
         }

         // onDetached is called only in phase 2.
         if((2097152 & kinds) != 0 && node instanceof DetachAwareNode && phase == 2) {
            ((DetachAwareNode)node).onDetached();
         }
      }
   }

   public static final void autoInvalidate(ModifierNode node) {
      if(!node.attached) {
         StateErrors.fail("autoInvalidateUpdatedNode called on unattached node");
      }

      // Dispatches every kind bit (-1) in phase 0, so only nodes that auto-invalidate are
      // affected.
      propagateKinds(node, -1, 0);
   }

   public static final int modifierKindMask(ModifierElement element) {
      int mask;
      if(element instanceof LayoutElement) {
         // Layout elements get bits 1 and 2 (mask 3). Every element gets at least bit 1.
         mask = 3;
      } else {
         mask = 1;
      }

      if(element instanceof DrawElement) {
         mask |= 4;
      }

      if(element instanceof SemanticsElement) {
         mask |= 8;
      }

      if(element instanceof PointerElement) {
         mask |= 16;
      }

      if(element instanceof LocalsElement) {
         mask |= 32;
      }

      return element instanceof InteropMarker ? mask | 524288 : mask;
   }

   // Kind bits of a node, computed from its types and cached per class.
   public static final int nodeKindMask(ModifierNode node) {
      int kindSet = node.kindSet;
      // A non-zero kindSet is already known and is returned as is. Zero falls through to the
      // computation.
      if(kindSet != 0) {
         return kindSet;
      }

      Class type = node.getClass();
      ClassIntMap cache = NodeChain.kindCache;
      int index = cache.indexOf(type);
      if(index >= 0) {
         return cache.values[index];
      }

      int mask;
      if(node instanceof MeasuringNode) {
         mask = 3;
      } else {
         mask = 1;
      }

      if(node instanceof DrawingNode) {
         mask |= 4;
      }

      if(node instanceof SemanticsProvider) {
         mask |= 8;
      }

      if(node instanceof PointerInputHandler) {
         mask |= 16;
      }

      if(node instanceof LocalsNode) {
         mask |= 32;
      }

      if(node instanceof ParentDataNode) {
         mask |= 64;
      }

      if(node instanceof PlacementAwareNode) {
         // A placement-aware node gets both 4194304 and 128 (4194432), while a layout-aware node
         // gets only 128.
         mask |= 4194432;
      } else if(node instanceof LayoutAwareNode) {
         mask |= 128;
      }

      if(node instanceof PositionAwareNode) {
         mask |= 256;
      }

      if(node instanceof FocusTarget) {
         mask |= 1024;
      }

      if(node instanceof FocusPropertiesProvider) {
         mask |= 2048;
      }

      if(node instanceof FocusEventListenerNode) {
         mask |= 4096;
      }

      if(node instanceof KeyInputHandler) {
         mask |= 8192;
      }

      if(node instanceof RotaryInputHandler) {
         mask |= 16384;
      }

      if(node instanceof LocalsConsumer) {
         mask |= 32768;
      }

      if(node instanceof TraversableMarker) {
         mask |= 262144;
      }

      if(node instanceof InteropMarker) {
         mask |= 524288;
      }

      // A focus target also carries bit 1048576 besides 1024.
      if(node instanceof FocusTarget) {
         mask |= 1048576;
      }

      if(node instanceof DetachAwareNode) {
         mask |= 2097152;
      }

      if(node instanceof IndirectInputNode) {
         mask |= 8388608;
      }

      // Stores the mask under the class so later nodes of the same class skip the instanceof
      // checks.
      cache.set(mask, type);
      return mask;
   }

   public static final int aggregateKindMask(ModifierNode node) {
      if(node instanceof DelegatingNode) {
         DelegatingNode delegating = (DelegatingNode)node;
         int mask = delegating.selfKindSet;
         for(ModifierNode delegate = delegating.delegate; delegate != null; delegate = delegate.child) {
            // Recursively ORs the delegate masks. For example, self 1 with delegates 4 and 8 gives
            // 13.
            mask |= aggregateKindMask(delegate);
         }

         return mask;
      }

      return nodeKindMask(node);
   }

   public static final boolean hasInvalidationKinds(int kinds) {
      // True when either bit 128 or bit 4194304 is set. The non-short-circuit | evaluates both
      // tests.
      return (kinds & 128) != 0 | (4194304 & kinds) != 0;
   }
}
